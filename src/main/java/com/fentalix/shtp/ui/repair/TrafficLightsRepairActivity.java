/*
 * Collects a traffic-light repair report and posts it: up to two photos, a road name picked from
 * server suggestions, a light type, a fault code from a spinner and a direction. initViews wires
 * every widget to handlers that write shared fields: selImgPos, the three code strings,
 * bitmap1/bitmap2 and the captured photo files. A photo tap goes through the permission check,
 * then the source dialog, then the camera or gallery, and onActivityResult decodes and compresses
 * the image into its slot. Typing a road name fills roadInfoList, which prepareReport uses to
 * check the typed name before startReport sends the request and successUI resets the form.
 */
package com.fentalix.shtp.ui.repair;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fentalix.shtp.AppSingleton;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.AlertDialogUtil;
import com.fentalix.shtp.util.DateUtil;
import com.fentalix.shtp.util.FileUtil;
import com.fentalix.shtp.util.ImageUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.RoadInfoVo;
import com.fentalix.shtp.vo.vo_pst.LightsRepairVo_pst;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 信号灯故障报修界面
 */
public class TrafficLightsRepairActivity extends BaseActivity {

    private static final String TAG = TrafficLightsRepairActivity.class.getSimpleName();

    /**
     * Supplies this screen's layout to BaseActivity.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_traffic_lights_repair);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        // Calls the base class first, then sets the title and wires the widgets, so every listener
        // exists before the user can interact.
        super.onAfterCreate(savedInstanceState);
        initActionById(getWindow().getDecorView());
        setToobar_title("交通信号灯报修");

        initViews();
    }

    /**
     * Two photo slots; the slot tapped last decides which bitmap and file field a later picture
     * result fills.
     */
    private ImageView mUploadIv1, mUploadIv2;

    /**
     * Changes to its text trigger road queries, and its final text is the report's location, gzdd.
     */
    private AutoCompleteTextView mAddAutoText;//自动联想道路名称

    private TextView mVehicleTv, mNonmotorTv, mPedestrianTv, mDirectionTv;//机动车，非机动车，行人，方向，类型切换

    private LinearLayout mTypeVehicle, mTypeNonmotor, mTypePedestrian, mTypeDirection;//信号灯类型选择

    private Spinner mSpinner;//故障现象

    private TextView east, south, west, north;//故障车道

    private Button mReportBtn;//报修按钮

    /**
     * Looks up every view and attaches its listener; the handlers below read these fields, so this
     * must run before any of them can fire.
     */
    private void initViews(){
        mUploadIv1 = (ImageView) findViewById(R.id.upload_img1);
        mUploadIv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Slot number is stored before the permission check because takePicture and
                // onActivityResult read it later, possibly after a permission round trip.
                selImgPos = 1;
                checkPmsnBeforeSelPic();
            }
        });

        mUploadIv2 = (ImageView) findViewById(R.id.upload_img2);
        mUploadIv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selImgPos = 2;
                checkPmsnBeforeSelPic();
            }
        });


        mAddAutoText = (AutoCompleteTextView) findViewById(R.id.add_autoText);
        mAddAutoText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Queries only once the trimmed text has at least two characters. "a" sends
                // nothing, "ab" sends a request, and every further edit sends another. Picking a
                // suggestion rewrites the text, so this also fires for the chosen name. Clearing
                // the field in successUI returns early here.
                String keyword = mAddAutoText.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)) return;
                if (keyword.length() < 2) return;
                requestRoadName(keyword);
            }
        });


        mVehicleTv = (TextView) findViewById(R.id.tv_vehicle);
        mNonmotorTv = (TextView) findViewById(R.id.tv_no_motor);
        mPedestrianTv = (TextView) findViewById(R.id.tv_pedestrian);
        mDirectionTv = (TextView) findViewById(R.id.tv_direction);


        // The four type rows pass 1 to 4 to clickLights, which turns them into the codes "01" to
        // "04".
        mTypeVehicle = (LinearLayout) findViewById(R.id.vehicle);
        mTypeVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickLights(1);
            }
        });

        mTypeNonmotor = (LinearLayout) findViewById(R.id.no_motor);
        mTypeNonmotor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickLights(2);
            }
        });

        mTypePedestrian = (LinearLayout) findViewById(R.id.pedestrian);
        mTypePedestrian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickLights(3);
            }
        });

        mTypeDirection = (LinearLayout) findViewById(R.id.direction);
        mTypeDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickLights(4);
            }
        });


        //故障现象
        mSpinner = (Spinner) findViewById(R.id.phenomena);
        // Spinner rows come from a string array, and the selected position is turned into gzxx
        // below.
        String[] mItems = getResources().getStringArray(R.array.phenomena);
        ArrayAdapter<String> mAdapter = new ArrayAdapter<>(TrafficLightsRepairActivity.this,
                android.R.layout.simple_spinner_item, mItems);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(mAdapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // Converts the zero-based position into a two-digit code: pos 0 gives "01", pos 8
                // gives "09", and pos 9 gives "10" with no padding. Codes therefore reach past two
                // digits only if the array has more than 99 items.
                int index = pos + 1;
                if (pos < 9) {
                    gzxx = "0" + index;
                } else {
                    gzxx = "" + index;
                }
                // The selected view can be null, for example when the spinner is set up before
                // layout, so the text size is only applied when a view is given.
                if (view != null) {
                    TextView textView = (TextView) view;
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //故障车道
        east = (TextView) findViewById(R.id.east);
        // East, south, west and north pass 1 to 4 to clickDirection, giving xhdcx the codes "01"
        // to "04".
        east.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickDirection(1);
            }
        });
        south = (TextView) findViewById(R.id.south);
        south.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickDirection(2);
            }
        });
        west = (TextView) findViewById(R.id.west);
        west.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickDirection(3);
            }
        });
        north = (TextView) findViewById(R.id.north);
        north.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickDirection(4);
            }
        });

        mReportBtn = (Button) findViewById(R.id.report_btn);
        mReportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation and confirmation happen in prepareReport; nothing is sent from here
                // directly.
                prepareReport();
            }
        });
    }

    private void checkPmsnBeforeSelPic() {
        // When Utils.isBuild() returns true, camera and both storage permissions must all be
        // granted. If any is missing, they are requested with code 123 and the source dialog opens
        // only from onRequestPermissionsResult. Otherwise the dialog opens at once.
        if (Utils.isBuild()) {
            int permissionCheck = ContextCompat.checkSelfPermission(mContent, Manifest.permission.CAMERA);
            int permissionCheck1 = ContextCompat.checkSelfPermission(mContent, Manifest.permission.READ_EXTERNAL_STORAGE);
            int permissionCheck2 = ContextCompat.checkSelfPermission(mContent, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED ||
                    permissionCheck1 != PackageManager.PERMISSION_GRANTED ||
                    permissionCheck2 != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        123);
            } else {
                alertDialogImg();
            }
        } else {
            alertDialogImg();
        }
    }

    /**
     * Holds the road entries from the last successful suggestion reply. prepareReport accepts a
     * location only if it matches one of these names.
     */
    private List<RoadInfoVo.RoadInfo> roadInfoList = new ArrayList<>();
    private void requestRoadName(String keyword) {
        // The request body carries the keyword as dlmc and the current DateUtil.getDate() value as
        // qqsj.
        Map map = new HashMap();
        map.put("dlmc", keyword);
        map.put("qqsj", DateUtil.getDate());
        Call<ResponseBody> call = NetworkClient.getAPI().queryRoad(NetworkClient.getBodyString(map));
        BaseCallCallback.InterfaceCall interfaceCall = new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String str) {
                List<String> namelist = new ArrayList<>();
                RoadInfoVo roadNames = new Gson().fromJson(str, RoadInfoVo.class);
                // The list is replaced only when the reply parses with a non-null result.
                // Otherwise the old entries stay in roadInfoList while an empty dropdown is shown.
                if (roadNames != null && roadNames.getRoadResult() != null) {
                    roadInfoList.clear();
                    roadInfoList.addAll(roadNames.getRoadResult());
                    for (RoadInfoVo.RoadInfo name : roadNames.getRoadResult()) {
                        namelist.add(name.getDlmc());
                    }
                }
                // A new adapter is built for each reply, so the dropdown always shows just the
                // latest reply's names.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(mContent, android.R.layout.simple_dropdown_item_1line, namelist);
                mAddAutoText.setAdapter(adapter);
                mAddAutoText.showDropDown();
            }

            @Override
            public void failure(String errorMsg) {

            }
        };
        call.enqueue(new BaseCallCallback(mContent, interfaceCall).callCallback);
    }


    /**
     * 1 or 2, defaulting to 1; updated only by the photo taps.
     */
    private int selImgPos = 1;

    private void alertDialogImg() {
        // The positive button captures a new photo and the negative button picks one from storage;
        // both target the slot in selImgPos.
        AlertDialog alertDialog = new AlertDialog.Builder(mContent)
                .setTitle("提醒")
                .setMessage("选择图片方式")
                .setPositiveButton("拍照", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        takePicture();
                    }
                })
                .setNegativeButton("图库", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        selectPicture();
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * The "01" defaults are the same values successUI restores after a report, and they match the
     * first type, first spinner row and first direction.
     */
    private String xhdlx = "01", gzxx = "01", xhdcx = "01";//信号灯类型、故障现象、信号灯方向的编码
    /**
     * Resets all four labels to black, then highlights the chosen one and sets xhdlx. A type
     * outside 1 to 4 leaves every label black and the code unchanged.
     */
    private void clickLights(int type) {
        mVehicleTv.setTextColor(getResources().getColor(R.color.black));
        mNonmotorTv.setTextColor(getResources().getColor(R.color.black));
        mPedestrianTv.setTextColor(getResources().getColor(R.color.black));
        mDirectionTv.setTextColor(getResources().getColor(R.color.black));
        switch (type) {
            case 1:
                xhdlx = "01";
                mVehicleTv.setTextColor(getResources().getColor(R.color.color_parg_text));
                break;
            case 2:
                xhdlx = "02";
                mNonmotorTv.setTextColor(getResources().getColor(R.color.color_parg_text));
                break;
            case 3:
                xhdlx = "03";
                mPedestrianTv.setTextColor(getResources().getColor(R.color.color_parg_text));
                break;
            case 4:
                xhdlx = "04";
                mDirectionTv.setTextColor(getResources().getColor(R.color.color_parg_text));
                break;
        }
    }

    /**
     * Same pattern as clickLights: every direction goes back to the plain background and black
     * text, then the chosen one gets the confirm background, white text and its code in xhdcx.
     */
    private void clickDirection(int direction) {
        east.setTextColor(getResources().getColor(R.color.black));
        east.setBackgroundResource(R.drawable.edt_code_input_bg);
        south.setTextColor(getResources().getColor(R.color.black));
        south.setBackgroundResource(R.drawable.edt_code_input_bg);
        west.setTextColor(getResources().getColor(R.color.black));
        west.setBackgroundResource(R.drawable.edt_code_input_bg);
        north.setTextColor(getResources().getColor(R.color.black));
        north.setBackgroundResource(R.drawable.edt_code_input_bg);
        switch (direction) {
            case 1:
                xhdcx = "01";
                east.setTextColor(getResources().getColor(R.color.white));
                east.setBackgroundResource(R.drawable.btn_confirm_bg);
                break;
            case 2:
                xhdcx = "02";
                south.setTextColor(getResources().getColor(R.color.white));
                south.setBackgroundResource(R.drawable.btn_confirm_bg);
                break;
            case 3:
                xhdcx = "03";
                west.setTextColor(getResources().getColor(R.color.white));
                west.setBackgroundResource(R.drawable.btn_confirm_bg);
                break;
            case 4:
                xhdcx = "04";
                north.setTextColor(getResources().getColor(R.color.white));
                north.setBackgroundResource(R.drawable.btn_confirm_bg);
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast: at least one photo, a
     * non-empty location, then a location found in roadInfoList. Only confirming the dialog starts
     * the upload.
     */
    private void prepareReport() {
        if (bitmap1 == null && bitmap2 == null) {
            Utils.showToast(mContent,getString(R.string.select_img));
            return;
        }
        final String gzdd = mAddAutoText.getText().toString().trim();
        if (TextUtils.isEmpty(gzdd)) {
            Utils.showToast(mContent,getString(R.string.video_address_error));
            return;
        }
        String xzqh = null;
        // The match is exact and case-sensitive against the trimmed text. If the user typed "ab"
        // but never picked a full name that came back from the server, no xzqh is found and the
        // report is refused. xzqh is used only for this check and is not sent.
        for (RoadInfoVo.RoadInfo roadInfo : roadInfoList) {
            if (gzdd.contentEquals(roadInfo.getDlmc())) {
                xzqh = roadInfo.getXzqh();
                break;
            }
        }
        if (TextUtils.isEmpty(xzqh)) {
            Utils.showToast(mContent,getString(R.string.video_address_no_find));
            return;
        }
        AlertDialogUtil alertDialogUtil = new AlertDialogUtil(mContent);
        alertDialogUtil.showDialog(getString(R.string.is_report), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startReport(gzdd);
            }
        });
    }

    private void startReport(String gzdd) {
        showLoading("正在上报...");

        // Reorders the images so the first image field is never empty when one photo exists. Both
        // set gives (1, 2), only slot 1 gives (1, null), and only slot 2 gives (2, null).
        Bitmap bitmapFile1_pst = null, bitmapFile2_pst = null;
        if (bitmap2 != null && bitmap1 == null) {
            bitmapFile1_pst = bitmap2;
            bitmapFile2_pst = bitmap1;
        } else {
            bitmapFile1_pst = bitmap1;
            bitmapFile2_pst = bitmap2;
        }


        // Arguments follow the LightsRepairVo_pst constructor order: location, the three codes,
        // the user name and phone from AppSingleton, a timestamp, then a name, extension and
        // Base64 body for each image.
        LightsRepairVo_pst lightsRepairVo_pst = new LightsRepairVo_pst(
                gzdd,
                xhdlx,
                gzxx,
                xhdcx,
                AppSingleton.getXm(),
                AppSingleton.getPhone(),
                DateUtil.getDate(),
                "temp",
                "jpg",
                ImageUtil.bitmapToBase64(bitmapFile1_pst),
                "temp",
                "jpg",
                ImageUtil.bitmapToBase64(bitmapFile2_pst));
        Call<ResponseBody> call = NetworkClient.getAPI().xhdUp(NetworkClient.getBodyString(lightsRepairVo_pst));
        BaseCallCallback.InterfaceCall interfaceCall = new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String str) {
                // On success the loading view is closed first, then the form is reset and any
                // captured photo files for both slots are deleted from storage.
                closeLoading();
                Utils.showToast(mContent,getString(R.string.upload_success));
                successUI();

                if (takePicFile1 != null && takePicFile1.exists()) {
                    takePicFile1.delete();
                }
                if (takePicFile2 != null && takePicFile2.exists()) {
                    takePicFile2.delete();
                }
            }

            @Override
            public void failure(String errorMsg) {
                // On failure the form, bitmaps and files are kept so the user can send again
                // without re-entering anything.
                closeLoading();
                Utils.showToast(mContent,getString(R.string.upload_error));
            }
        };
        call.enqueue(new BaseCallCallback(mContent, interfaceCall).callCallback);
    }

    /**
     * Returns the form to its starting state. clickLights(1) and clickDirection(1) restore
     * highlights that agree with the "01" codes, and resetting the spinner to row 0 can also set
     * gzxx to "01" again through its listener.
     */
    private void successUI() {
        mUploadIv1.setImageResource(R.drawable.up_picture);
        mUploadIv2.setImageResource(R.drawable.up_picture);
        bitmap1 = null;
        bitmap2 = null;
        xhdlx = "01";
        gzxx = "01";
        xhdcx = "01";
        mAddAutoText.setText("");
        mSpinner.setSelection(0);
        clickLights(1);
        clickDirection(1);
    }

    /**
     * Gallery pick, answered in onActivityResult under request code 1. API levels below 19 use
     * ACTION_GET_CONTENT, and later levels use ACTION_OPEN_DOCUMENT.
     */
    private void selectPicture() {
        Intent intent = new Intent();  // 声明 Intent
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        if (Build.VERSION.SDK_INT < 19) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }
        startActivityForResult(intent, 1);
    }

    private File takePicFile1;
    private File takePicFile2;

    /**
     * Creates a fresh file for the current slot and asks the camera to write there through
     * EXTRA_OUTPUT. The file, not the returned Intent, is read back under request code 9.
     */
    public void takePicture() {
        Uri imageUri = null;
        if (selImgPos == 1) {
            takePicFile1 = new File(FileUtil.getImagePath() + FileUtil.genImageName());
            imageUri = Uri.fromFile(takePicFile1);
        } else if (selImgPos == 2) {
            takePicFile2 = new File(FileUtil.getImagePath() + FileUtil.genImageName());
            imageUri = Uri.fromFile(takePicFile2);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 9);
    }

    /**
     * The compressed images that are shown and uploaded; prepareReport needs at least one of them
     * to be non-null.
     */
    private Bitmap bitmap1, bitmap2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the gallery pick and code 9 is the camera capture; other codes are ignored.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    InputStream inputStream = null;
                    try {
                        // Decodes the picked content straight into the current slot. A null decode
                        // shows an error toast and returns, and the finally block still closes the
                        // stream.
                        Uri uri = data.getData();
                        ContentResolver cr = this.getContentResolver();
                        inputStream = cr.openInputStream(uri);
                        if (selImgPos == 1) {
                            bitmap1 = BitmapFactory.decodeStream(inputStream);
                            if (bitmap1 == null) {
                                Utils.showToast(mContent,getString(R.string.img_error));
                                return;
                            }
                            // Compressed before display, so the preview and the upload use the
                            // same bitmap.
                            bitmap1 = setBitmapSize(bitmap1);
                            mUploadIv1.setImageBitmap(bitmap1);
                        } else if (selImgPos == 2) {
                            bitmap2 = BitmapFactory.decodeStream(inputStream);
                            if (bitmap2 == null) {
                                Utils.showToast(mContent,getString(R.string.img_error));
                                return;
                            }
                            bitmap2 = setBitmapSize(bitmap2);
                            mUploadIv2.setImageBitmap(bitmap2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            case 9:
                if (resultCode == RESULT_OK) {
                    try {
                        if (selImgPos == 1) {
                            // If the camera wrote nothing (the file is missing or has length 0),
                            // the method returns silently and the slot is left unchanged.
                            if (takePicFile1 == null || takePicFile1.length() == 0) return;
                            bitmap1 = ImageUtil.getimage(takePicFile1.getAbsolutePath());
                            if (bitmap1 == null) {
                                Utils.showToast(mContent,getString(R.string.img_error));
                                return;
                            }
                            bitmap1 = setBitmapSize(bitmap1);
                            mUploadIv1.setImageBitmap(bitmap1);
                        } else if (selImgPos == 2) {
                            if (takePicFile2 == null || takePicFile2.length() == 0) return;
                            bitmap2 = ImageUtil.getimage(takePicFile2.getAbsolutePath());
                            if (bitmap2 == null) {
                                Utils.showToast(mContent,getString(R.string.img_error));
                                return;
                            }
                            bitmap2 = setBitmapSize(bitmap2);
                            mUploadIv2.setImageBitmap(bitmap2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    if (selImgPos == 1) {
                        if (takePicFile1.exists()) {
                            takePicFile1.delete();
                        }
                    } else if (selImgPos == 2) {
                        if (takePicFile2.exists()) {
                            takePicFile2.delete();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Runs ImageUtil.comp and then ImageUtil.compressImage. A null input or any exception returns
     * null, which callers then store in the slot.
     */
    private Bitmap setBitmapSize(Bitmap bitmap) {
        Bitmap bitmapTitem = null;
        if (bitmap == null) {
            return bitmapTitem;
        } else {
            try {
                bitmapTitem = ImageUtil.compressImage(ImageUtil.comp(bitmap));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmapTitem;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 123:
                // Opens the source dialog only if all three requested permissions were granted;
                // otherwise it shows a toast and no picture flow starts.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    alertDialogImg();
                } else {
                    Utils.showToast(mContent, "未获取权限无法使用");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // config refers to the same object as newConfig, so setting its orientation already
        // changes what the superclass receives. A landscape change is therefore handed on as
        // portrait, and a portrait change passes through unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Configuration config = newConfig;
            config.orientation = Configuration.ORIENTATION_PORTRAIT;//强制改为竖屏
            newConfig.setTo(config);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
        }
        super.onConfigurationChanged(newConfig);
    }
}
