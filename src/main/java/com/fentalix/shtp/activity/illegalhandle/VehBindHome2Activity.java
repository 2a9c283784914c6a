/*
 * Handles binding a vehicle from another province or city. It offers to photograph the vehicle
 * licence for automatic recognition or to open VehBindThreeActivity. The photo path runs from a
 * confirm dialog to a permission check, then the system camera writing into takeFile. Back in
 * onActivityResult, the image is loaded, compressed and sent as Base64 for recognition. The
 * recognition reply is passed on to VehBindTwoActivity.
 */
package com.fentalix.shtp.activity.illegalhandle;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.PermissionManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.FileProviderAPI24;
import com.fentalix.shtp.util.FileUtil;
import com.fentalix.shtp.util.ImageUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.widget.CommonDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 外省市机动车绑定
 */
public class VehBindHome2Activity extends BaseActivity {

    private static final String TAG = "VehBindHome2Activity";
    /**
     * Tags the camera request so onActivityResult can tell its result apart from others.
     */
    private static final int REQUEST_CODE_CAMERA = 0x0065;

    private ImageView mTopImg, mBottomImg;

    /**
     * Target file the camera writes into; it is read after RESULT_OK and deleted after
     * RESULT_CANCELED.
     */
    private File takeFile;

    @Override
    public int getLayoutId() {
        return R.layout.activity_icon_two;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        setToobar_title("外省市机动车绑定");
        initViews();
    }


    private void initViews() {
        mTopImg = (ImageView) findViewById(R.id.img1);
        mTopImg.setImageResource(R.drawable.bind_veh_3);
        mTopImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonDialog dialog = new CommonDialog(mContent, R.style.MyDialog);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContent("请拍摄行驶证进行识别信息")
                        .setListener(new CommonDialog.OnClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                // The camera starts only from the success callback, after camera
                                // and storage permissions have been granted.
                                final PermissionManager pm = new PermissionManager(mContent);
                                pm.setPermsCallBack(new PermissionManager.PermsCallBack() {
                                    @Override
                                    public void success() {
                                        takePicture();
                                    }
                                });
                                pm.startCheckSuccess(new String[]{Manifest.permission.CAMERA, Manifest.permission
                                        .READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                            }
                        }).show();

            }
        });

        mBottomImg = (ImageView) findViewById(R.id.img2);
        mBottomImg.setImageResource(R.drawable.bind_veh_4);
        mBottomImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VehBindThreeActivity.push(mContent, VehBindThreeActivity.class);
            }
        });
    }

    /**
     * 调用相机
     */
    private void takePicture() {
        // A new file name is made for each shot, and the camera writes to it through the
        // FileProvider Uri from FileProviderAPI24.
        takeFile = new File(FileUtil.getImageFile(), FileUtil.genImageName());
        Uri cameraUri = FileProviderAPI24.getUri(takeFile);
        //发送拍照的Intent
        // MediaStore.ACTION_IMAGE_CAPTURE = ”android.media.action.IMAGE_CAPTURE”
        Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        takePictureIntent.putExtra("orientation", 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N a file Uri cannot be shared directly, so the camera app is given read
            // access to the content Uri.
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        //设置系统相机拍摄照片完成后图片文件的存放地址
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(takePictureIntent, REQUEST_CODE_CAMERA);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                // An empty or missing file means the camera wrote nothing, so nothing is sent and
                // no loading dialog is shown.
                if (takeFile == null || takeFile.length() == 0) return;
                //调用图片识别接口
                showLoading("正在识别...");
                try {
                    // Loads the saved photo from its path; a null result ends the flow with an
                    // image error toast.
                    Bitmap bitmap = ImageUtil.getimage(takeFile.getAbsolutePath());
                    if (bitmap == null) {
                        closeLoading();
                        Utils.showToast(mContent, getString(R.string.img_error));
                        return;
                    }
                    // If compression fails, setBitmapSize returns null and getXszDetail closes the
                    // loading dialog and asks the user for a picture.
                    getXszDetail(setBitmapSize(bitmap));
                } catch (Exception e) {
                    // Any other failure while loading only closes the loading dialog and logs; the
                    // user sees no message.
                    closeLoading();
                    e.printStackTrace();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled shot leaves an unused file behind, so it is removed.
                if (takeFile != null && takeFile.exists()) {
                    takeFile.delete();
                }
            }
        }
    }

    /**
     * 图片进行压缩,返回压缩后的bitmap
     */
    private Bitmap setBitmapSize(Bitmap mBitmap) {

        Bitmap resultBitmap = null;

        if (mBitmap == null) {
            return null;
        }

        try {
            // Passes the image through ImageUtil.comp and then ImageUtil.compressImage; an
            // exception leaves the result null.
            resultBitmap = ImageUtil.compressImage(ImageUtil.comp(mBitmap));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultBitmap;
    }


    //拍照识别行驶证
    private void getXszDetail(Bitmap bitmap) {
        if (bitmap == null) {
            closeLoading();
            Utils.showToast(mContent, getString(R.string.select_picture));
            return;
        }

        Map<String, String> map = new HashMap<>();
        // The compressed image travels as a Base64 string in the img field of the request body.
        map.put("img", ImageUtil.bitmapToBase64(bitmap));
        NetworkClient.getAPI().getXszDetail(NetworkClient.getBodyString(map))
                .enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String data) {
                        closeLoading();
                        // Passes the raw recognition reply on, with this class name as the source,
                        // so VehBindTwoActivity can fill its form from it.
                        VehBindTwoActivity.push(mContent, VehBindTwoActivity.class, "VehBindHome2Activity",
                                data);
                    }

                    @Override
                    public void failure(String data) {
                        closeLoading();
                        Utils.showToast(mContent, data);
                    }
                }).callCallback);
    }
}
