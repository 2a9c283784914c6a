/*
 * Runs a traffic-signal fault report form: the user fills up to two photo slots from the camera or
 * gallery, picks a signal type, fault and facing, and sets an address from automatic location or a
 * web picker. Click handlers write the chosen codes into string fields, and onActivityResult
 * stores decoded, compressed bitmaps and the picked address. selImgPos and isLocationToWeb are set
 * before a permission check and read afterwards, so they carry each choice across the permission
 * prompt and the launched activity. prepareReport packs the fields into LightsRepairVo_pst, and
 * after a confirm dialog startReport uploads it; on success successUI resets the form and locates
 * again.
 */
package com.fentalix.shtp.activity.home;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.web.WebVideoRoadActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.PermissionManager;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.Constant;
import com.fentalix.shtp.util.DateUtil;
import com.fentalix.shtp.util.FileProviderAPI24;
import com.fentalix.shtp.util.FileUtil;
import com.fentalix.shtp.util.ImageUtil;
import com.fentalix.shtp.util.LocationUtil;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.vo_pst.LightsRepairVo_pst;
import com.fentalix.shtp.widget.CommonDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信号灯报修
 */
public class TrafficLightsRepairActivity extends BaseActivity {
    private static final String TAG = "TrafficLightsRepairActivity";
    /**
     * Request codes that let onActivityResult tell the camera, gallery and web address picker
     * results apart; the three values must stay distinct.
     */
    public static final int REQUEST_CODE_TAKE_PIC = 100;//拍照
    public static final int REQUEST_CODE_SELECT_PIC = 101;//图库
    public static final int REQUEST_CODE_SEL_ADDRESS = 102;//地点选择

    private ImageView mUploadIv1;
    private ImageView mUploadIv2;
    private TextView mAddressTv;
    private ImageView mPositionIv;//定位图标
    private LinearLayout mTypeVehicle;
    private LinearLayout mTypeNonmotor;
    private LinearLayout mTypePedestrian;
    private LinearLayout mTypeDirection;
    private TextView mVehicleTv;
    private TextView mNonmotorTv;
    private TextView mPedestrianTv;
    private TextView mDirectionTv;

    private TextView east;
    private TextView south;
    private TextView west;
    private TextView north;

    private Button mReportBtn;//提交上报

    private Spinner mSpinner;

    /**
     * Decoded and compressed images for slot one and slot two; null means the slot is empty, and
     * prepareReport needs at least one of them to be non-null.
     */
    private Bitmap bitmap1, bitmap2;
    /**
     * Files the camera writes full-size photos into, one per slot, recreated on every capture and
     * deleted after cancel or a successful upload.
     */
    private File takePicFile1, takePicFile2;
    /**
     * Slot the pending image request is for; it is set before the camera or gallery opens and read
     * again when the result comes back.
     */
    private int selImgPos = 1;//1 图一，2 图二
    /**
     * Routes the location permission callback: true opens the web address picker, false starts
     * automatic location and reverse lookup.
     */
    private boolean isLocationToWeb = false;
    private String xhdlx = "01";//信号灯类型 1-机动车 2-非机动车  3-行人  4-方向
    /**
     * Two-digit, 1-based index of the selected spinner row, derived in onItemSelected.
     */
    private String gzxx = "01";//故障现象
    private String xhdcx = "01";//信号灯朝向  1-东  2-南  3-西  4-北
    /**
     * Raw JSON string from the web picker or the reverse lookup, sent unchanged in the report as
     * the road list.
     */
    private String roadlist;//位置集合

    @Override
    public int getLayoutId() {
        return R.layout.activity_traffic_lights_repair;
    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        setToobar_title("信号灯报修");
        initViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // isLocationToWeb starts false, so this first check fills the address from the device
        // location rather than opening the picker.
        checkLocalPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag here means only a tap made after the activity is back in front sends
        // the next permission success to the web picker.
        isLocationToWeb = false;
    }

    private void initViews() {
        mUploadIv1 = findViewById(R.id.upload_img1);
        mUploadIv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slot must be recorded before the permission check because the dialog, camera
                // and result handler all run later and read selImgPos.
                selImgPos = 1;
                checkCameraPermission();
            }
        });
        mUploadIv2 = findViewById(R.id.upload_img2);
        mUploadIv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selImgPos = 2;
                checkCameraPermission();
            }
        });
        mAddressTv = findViewById(R.id.address_tv);
        mAddressTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the address text and the pin icon open the web picker; the flag is set
                // first because the permission success callback reads it.
                isLocationToWeb = true;
                checkLocalPermission();
            }
        });
        mPositionIv = findViewById(R.id.position_img);
        mPositionIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isLocationToWeb = true;
                checkLocalPermission();
            }
        });
        mVehicleTv = findViewById(R.id.tv_vehicle);
        mNonmotorTv = findViewById(R.id.tv_no_motor);
        mPedestrianTv = findViewById(R.id.tv_pedestrian);
        mDirectionTv = findViewById(R.id.tv_direction);
        mTypeVehicle = findViewById(R.id.vehicle);
        mTypeVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLights(1);
            }
        });
        mTypeNonmotor = findViewById(R.id.no_motor);
        mTypeNonmotor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLights(2);
            }
        });
        mTypePedestrian = findViewById(R.id.pedestrian);
        mTypePedestrian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLights(3);
            }
        });
        mTypeDirection = findViewById(R.id.direction);
        mTypeDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLights(4);
            }
        });

        //故障现象
        mSpinner = findViewById(R.id.phenomena);
        // Rows come from the phenomena string array; their order decides the fault codes sent to
        // the server.
        String[] phenomena = getResources().getStringArray(R.array.phenomena);
        ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, phenomena);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Converts the 0-based row to a 1-based, zero-padded code: row 0 gives "01", row 8
                // gives "09", row 9 gives "10".
                position++;
                if (position < 10) {
                    gzxx = "0" + position;
                } else {
                    gzxx = "" + position;
                }
                // The selected row view can be null, so the size change is applied only when a
                // view is present.
                if (view != null) {
                    ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        east = findViewById(R.id.east);
        east.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickDirection(1);
            }
        });
        south = findViewById(R.id.south);
        south.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickDirection(2);
            }
        });
        west = findViewById(R.id.west);
        west.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickDirection(3);
            }
        });
        north = findViewById(R.id.north);
        north.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickDirection(4);
            }
        });

        mReportBtn = findViewById(R.id.report_btn);
        mReportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareReport();
            }
        });
    }

    //  检测拍照 权限
    private void checkCameraPermission() {
        // Camera plus storage permissions are checked together; only when the manager reports
        // success does the camera or gallery dialog appear.
        PermissionManager manager = new PermissionManager(mContent);
        manager.setPermsCallBack(new PermissionManager.PermsCallBack() {
            @Override
            public void success() {
                alertDialogImg();
            }
        });
        manager.startCheckSuccess(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    // 检测定位权限
    private void checkLocalPermission() {
        // A new manager is created per check; its success callback either launches the web picker
        // for a result or starts device location, depending on isLocationToWeb.
        PermissionManager manager = new PermissionManager(mContent);
        manager.setPermsCallBack(new PermissionManager.PermsCallBack() {
            @Override
            public void success() {
                if (isLocationToWeb) {
                    Intent it = new Intent(mContent, WebVideoRoadActivity.class);
                    it.putExtra("title", "位置选择");
                    it.putExtra("url", Constant.wfddUrl);
                    startActivityForResult(it, REQUEST_CODE_SEL_ADDRESS);
                } else {
                    startLocation();
                }
            }
        });
        manager.startCheckSuccess(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
    }

    // 照相或图库
    private void alertDialogImg() {
        // The positive button takes a new photo and the negative one opens the gallery; both then
        // deliver their image through onActivityResult for the slot in selImgPos.
        AlertDialog dialog = new AlertDialog.Builder(mContent)
                .setTitle("提醒")
                .setMessage("选择图片方式")
                .setPositiveButton("拍照", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        takePicture();
                    }
                })
                .setNegativeButton("图库", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectPicture();
                    }
                }).create();
        dialog.show();
    }

    // 信号灯 种类
    private void clickLights(int position) {
        // All four labels are reset to black first, so exactly one is highlighted after a valid
        // choice; a value outside 1 to 4 leaves none highlighted and xhdlx unchanged.
        mVehicleTv.setTextColor(getResources().getColor(R.color.black));
        mNonmotorTv.setTextColor(getResources().getColor(R.color.black));
        mPedestrianTv.setTextColor(getResources().getColor(R.color.black));
        mDirectionTv.setTextColor(getResources().getColor(R.color.black));
        switch (position) {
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
            default:
                break;
        }
    }

    // 信号灯 朝向
    private void clickDirection(int position) {
        // Same reset-then-highlight pattern as clickLights, with background changes too: for 3 the
        // west button turns white on the confirm background and xhdcx becomes "03".
        east.setTextColor(getResources().getColor(R.color.black));
        east.setBackgroundResource(R.drawable.edt_code_input_bg);
        south.setTextColor(getResources().getColor(R.color.black));
        south.setBackgroundResource(R.drawable.edt_code_input_bg);
        west.setTextColor(getResources().getColor(R.color.black));
        west.setBackgroundResource(R.drawable.edt_code_input_bg);
        north.setTextColor(getResources().getColor(R.color.black));
        north.setBackgroundResource(R.drawable.edt_code_input_bg);
        switch (position) {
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
            default:
                break;
        }
    }


    // 准备上报
    private void prepareReport() {
        // Validation stops at the first problem with a toast: no image at all, then an empty
        // address.
        if (bitmap1 == null && bitmap2 == null) {
            Utils.showToast(mContent, getString(R.string.select_img));
            return;
        }
        Bitmap bitMap0 = bitmap1;
        Bitmap bitMap1 = bitmap2;
        // When only the second slot is filled its image moves into the first upload field, so the
        // first field always carries an image: bitmap1 null and bitmap2 set gives img from bitmap2
        // and img2 from null.
        if (bitmap2 != null && bitmap1 == null) {
            bitMap0 = bitmap2;
            bitMap1 = bitmap1;
        }
        // Any trimmed non-empty text is accepted, whether it came from automatic lookup or the web
        // picker.
        String address = mAddressTv.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            Utils.showToast(mContent, getString(R.string.video_address_error));
            return;
        }
        CommonDialog dialog;
        // The report is built before the confirm dialog, so it holds the codes, address and images
        // as they were when the button was tapped.
        final LightsRepairVo_pst repairVo_pst = new LightsRepairVo_pst();
        repairVo_pst.setGzdd(address);
        repairVo_pst.setXhdlx(xhdlx);
        repairVo_pst.setGzxx(gzxx);
        repairVo_pst.setXhdcx(xhdcx);//信号灯朝向
        // Reporter name and phone come from the logged-in user held by UserManager; DateUtil
        // supplies the request time.
        repairVo_pst.setBxrxm(UserManager.getInstance().getXm());
        repairVo_pst.setBxrsj(UserManager.getInstance().getPhone());
        repairVo_pst.setQqsj(DateUtil.getDate());
        repairVo_pst.setRoadlist(roadlist);
        //图片
        repairVo_pst.setImgName("temp");
        repairVo_pst.setImgEndName("jpg");
        // Both images are sent as Base64 strings with the fixed name "temp" and extension "jpg".
        repairVo_pst.setImg(ImageUtil.bitmapToBase64(bitMap0));

        repairVo_pst.setImgName2("temp");
        repairVo_pst.setImgEndName2("jpg");
        repairVo_pst.setImg2(ImageUtil.bitmapToBase64(bitMap1));
        // Tapping outside does not close the confirm dialog; only its confirm action calls
        // startReport.
        dialog = new CommonDialog(mContent, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContent(getString(R.string.is_report))
                .setListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        startReport(repairVo_pst);
                    }
                }).show();
    }

    // 开始上报
    private void startReport(LightsRepairVo_pst repairVo_pst) {
        // The loading indicator is closed on both success and failure; the request body is the
        // report serialized by NetworkClient.getBodyString.
        showLoading();
        NetworkClient.getAPI().xhdUp(NetworkClient.getBodyString(repairVo_pst))
                .enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String body) {
                        closeLoading();
                        Utils.showToast(mContent, getString(R.string.upload_success));
                        successUI();
                        // Camera files are deleted only after a successful upload, since the
                        // bitmaps already hold the image data that was sent.
                        if (takePicFile1 != null && takePicFile1.exists()) {
                            takePicFile1.delete();
                        }
                        if (takePicFile2 != null && takePicFile2.exists()) {
                            takePicFile2.delete();
                        }
                    }

                    @Override
                    public void failure(String error) {
                        // On failure the form is left as it was, so the user can submit again
                        // without refilling it.
                        closeLoading();
                        Utils.showToast(mContent, getString(R.string.upload_error));
                    }
                }).callCallback);
    }


    /**
     * Resets images and codes to their defaults and mirrors the codes in the spinner and both
     * button groups, then relocates, which replaces the address and roadlist once the lookup
     * succeeds.
     */
    private void successUI() {
        mUploadIv1.setImageResource(R.drawable.add_picture);
        mUploadIv2.setImageResource(R.drawable.add_picture);
        bitmap1 = null;
        bitmap2 = null;
        xhdlx = "01";
        gzxx = "01";
        xhdcx = "01";
        mSpinner.setSelection(0);
        clickLights(1);
        clickDirection(1);
        startLocation();
    }

    // 选择本地图库
    private void selectPicture() {
        // CATEGORY_OPENABLE limits results to content that can be opened as a stream, which
        // onActivityResult needs for openInputStream.
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // Below API 19 the older get-content picker is used; from API 19 the document picker opens
        // the image.
        if (Build.VERSION.SDK_INT < 19) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }
        startActivityForResult(intent, REQUEST_CODE_SELECT_PIC);
    }

    public void takePicture() {//拍照
        // A new file is created for the current slot each time, so an earlier photo in the other
        // slot is never overwritten.
        Uri imageUri = null;
        if (selImgPos == 1) {
            takePicFile1 = new File(FileUtil.getImageFile(), FileUtil.genImageName());
            imageUri = FileProviderAPI24.getUri(takePicFile1);
        } else if (selImgPos == 2) {
            takePicFile2 = new File(FileUtil.getImageFile(), FileUtil.genImageName());
            imageUri = FileProviderAPI24.getUri(takePicFile2);
        }
        Intent it_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        it_camera.putExtra("orientation", 0);
        // From API 24 the URI comes from a file provider, and the read grant lets the camera app
        // open it.
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            it_camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // With an output URI the camera writes the full image to the file, so the result handler
        // reads the file rather than the returned intent.
        it_camera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri); // 指定图片输出地址
        startActivityForResult(it_camera, REQUEST_CODE_TAKE_PIC);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_TAKE_PIC:
                if (resultCode == RESULT_OK) {// result is RESULT_OK(-1) or RESULT_CANCELED(0)
                    try {
                        Bitmap bitmap;
                        // Each branch refuses a missing or zero-length file, treating it as no
                        // photo taken, before decoding and compressing into the slot's bitmap.
                        if (selImgPos == 1) {
                            if (takePicFile1 == null || takePicFile1.length() == 0) {
                                return;
                            }
                            bitmap = ImageUtil.getimage(takePicFile1.getAbsolutePath());
                            bitmap1 = bitmap;
                            if (bitmap1 == null) {
                                Utils.showToast(mContent, getString(R.string.img_error));
                                return;
                            }
                            // The decoded bitmap is replaced by its compressed version before
                            // display, and that same bitmap is later uploaded.
                            bitmap1 = setBitmapSize(bitmap1);
                            mUploadIv1.setImageBitmap(bitmap1);
                        } else if (selImgPos == 2) {
                            if (takePicFile2 == null || takePicFile2.length() == 0) {
                                return;
                            }
                            bitmap = ImageUtil.getimage(takePicFile2.getAbsolutePath());
                            bitmap2 = bitmap;
                            if (bitmap2 == null) {
                                Utils.showToast(mContent, getString(R.string.img_error));
                                return;
                            }
                            bitmap2 = setBitmapSize(bitmap2);
                            mUploadIv2.setImageBitmap(bitmap2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    // On cancel the empty file made for this capture is removed so unused files do
                    // not pile up.
                    if (selImgPos == 1) {
                        if (takePicFile1 != null && takePicFile1.exists()) {
                            takePicFile1.delete();
                        }
                    } else if (selImgPos == 2) {
                        if (takePicFile2 != null && takePicFile2.exists()) {
                            takePicFile2.delete();
                        }
                    }
                }
                break;
            case REQUEST_CODE_SELECT_PIC:
                if (resultCode == RESULT_OK) {
                    InputStream is = null;
                    try {
                        // A null intent or URI throws inside the try and is caught there, leaving
                        // the slot unchanged.
                        Uri uri = data.getData();
                        Bitmap bitmap;
                        // Sampling options are worked out from the URI first, then a separate
                        // stream is opened for the actual decode.
                        BitmapFactory.Options options = ImageUtil.sampleOptions(getContentResolver(), uri);
                        is = getContentResolver().openInputStream(uri);
                        if (selImgPos == 1) {
                            bitmap = BitmapFactory.decodeStream(is, null, options);
                            bitmap1 = bitmap;
                            if (bitmap1 == null) {
                                Utils.showToast(mContent, getString(R.string.img_error));
                                return;
                            }
                            bitmap1 = setBitmapSize(bitmap1);
                            mUploadIv1.setImageBitmap(bitmap1);
                        } else if (selImgPos == 2) {
                            bitmap = BitmapFactory.decodeStream(is, null, options);
                            bitmap2 = bitmap;
                            if (bitmap2 == null) {
                                Utils.showToast(mContent, getString(R.string.img_error));
                                return;
                            }
                            bitmap2 = setBitmapSize(bitmap2);
                            mUploadIv2.setImageBitmap(bitmap2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The finally block also runs after the early returns above, so the stream
                        // is closed on every path.
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            case REQUEST_CODE_SEL_ADDRESS:
                if (resultCode == RESULT_OK) {
                    // roadlist takes the raw result even when it is empty, while the address text
                    // changes only when the JSON parses and has a GaoDeMiaoShu field.
                    String result = data.getStringExtra("result");
                    roadlist = result;
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jobj = new JSONObject(result);
                            String address = jobj.getString("GaoDeMiaoShu");
                            mAddressTv.setText(address);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs ImageUtil.comp and then ImageUtil.compressImage; null input or any exception from
     * either step returns null.
     */
    private Bitmap setBitmapSize(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        try {
            bitmap = ImageUtil.compressImage(ImageUtil.comp(bitmap));
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    //地理定位
    private void startLocation() {
        // A new LocationUtil is created per call; its listener ignores null fixes and any non-zero
        // error code, so a failed fix leaves the address untouched.
        LocationUtil locationUtil = new LocationUtil(mContent, new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == 0) {
                        // 获取位置信息
                        Double geoLng = aMapLocation.getLongitude();
                        Double geoLat = aMapLocation.getLatitude();
                        requestLkdd(geoLng, geoLat);
                    }
                }
            }
        });
        locationUtil.getLocation();
    }

    private void requestLkdd(double lng, double lat) {
        // Longitude goes in x, latitude in y and the current milliseconds in date; for example lng
        // 121.47 and lat 31.23 give "?x=121.47&y=31.23&date=" plus the time.
        String url = Constant.wfddUrl_2 + "?x=" + lng + "&y=" + lat + "&date=" + System.currentTimeMillis();
        Log.i(TAG, "wfdd url: " + url);
        OkHttpClient client = new OkHttpClient();
        client.newCall(new Request.Builder().get().url(url).build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.w(TAG, "onFailure: " + e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // OkHttp calls this on a background thread, so the body is read here and
                        // the view update is posted to the UI thread.
                        final String body = response.body().string();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, "onResponse: " + body);
                                analyzeData(body);
                            }
                        });
                    }
                });
    }

    /**
     * getString throws when GaoDeMiaoShu is missing, so roadlist is kept only for responses that
     * carry that field; an empty description leaves the shown address as it was.
     */
    private void analyzeData(String result) {
        try {
            JSONObject jobj = new JSONObject(result);
            String address = jobj.getString("GaoDeMiaoShu");
            if (!TextUtils.isEmpty(address)) {
                mAddressTv.setText(address);
            }
            roadlist = result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //横屏时按竖屏处理
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A landscape change is rewritten as portrait before the base class handles it; a portrait
        // change passes through unchanged.
        int oritation = newConfig.orientation;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
            newConfig.setTo(newConfig);
        } else if (oritation == Configuration.ORIENTATION_PORTRAIT) {

        }
        super.onConfigurationChanged(newConfig);
    }
}
