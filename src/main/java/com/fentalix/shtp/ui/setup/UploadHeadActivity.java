/*
 * Lets the user choose a head picture from the gallery or take one with the camera, crops it to a
 * square, compresses it and uploads it as a Base64 string. The album and camera buttons first
 * check permissions, then launch the picker (request code 1) or the camera (code 9). Both results
 * go through the system crop screen (code 7), and the crop comes back in onActivityResult. The
 * shared bitmap field holds the image that will be uploaded, and takeFile holds the camera output
 * file between launch and result. The right-hand action bar text sends bitmap to the server and
 * closes the screen on success.
 */
package com.fentalix.shtp.ui.setup;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.FileUtil;
import com.fentalix.shtp.util.ImageUtil;
import com.fentalix.shtp.util.Utils;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 上传头像
 */

public class UploadHeadActivity extends BaseActivity {

   private static final String TAG = "UploadHeadActivity";

    //------------- 控件定义 BEGIN -------------//
    /**
     * ActionBar的右侧文字按钮
     */
    private TextView tab_right_text;

    /**
     * 跳转到相册选择图片按钮
     */
    private TextView mAlbumBtn;

    /**
     * 跳转到相机拍照按钮
     */
    private TextView mCameraBtn;

    /**
     * 显示图片的ImageView
     */
    private ImageView mHeadPic;
    //-------------- 控件定义 END --------------//

    /**
     * 需要上传的图片
     */
    private Bitmap bitmap;
    /**
     * 相机拍摄的照片
     */
    private File takeFile;


    /**
     * Supplies this screen's layout to the base class, which calls this hook during creation.
     */
    @Override
    protected void setContentView() {

        super.setContentView(R.layout.activity_upload_head);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);

        // The action bar is bound from the window's decor view before the title is set and the
        // widgets are wired.
        this.initActionById(getWindow().getDecorView());
        setToobar_title("上传头像");
        initViews();
    }


    private void initViews() {

        // ActionBar的右侧文本
        tab_right_text = (TextView) findViewById(R.id.tab_right_text);
        // The right-hand text is hidden by default in the shared action bar layout and serves as
        // this screen's submit button.
        tab_right_text.setVisibility(View.VISIBLE);
        tab_right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadHead();
            }
        });

        // 图片显示
        mHeadPic = (ImageView) findViewById(R.id.picture);

        // 选择图片按钮
        mAlbumBtn = (TextView) findViewById(R.id.album);
        mAlbumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                beforeSelPic();
            }
        });

        // 拍照按钮
        mCameraBtn = (TextView) findViewById(R.id.camera);
        mCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                beforeTakePic();
            }
        });

    }


    /**
     * 上传头像
     */
    private void uploadHead() {

        // 验证图片是否为空
        if (bitmap == null) {

            // bitmap stays null until a gallery or camera result decodes successfully, so
            // uploading before choosing a picture only shows a hint.
            Utils.showToast(mContent, getString(R.string.select_picture));
            return;
        }

        // The loading indicator is closed in both the success and the failure callback.
        showLoading();

        // 访问网络
        Map<String, String> param = new HashMap<>();
        // 0代表用户头像
        param.put("imgtype", "0");
        // If the crop finished, bitmap holds the compressed crop. If the crop screen was
        // cancelled, it still holds the full decoded image from case 1 or 9.
        param.put("img", ImageUtil.bitmapToBase64(bitmap));

        // The parameter map is turned into the request body, and the call runs asynchronously
        // through enqueue.
        Call<ResponseBody> call = NetworkClient.getAPI().uploadUserImg(NetworkClient.getBodyString(param));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String message) {

                Utils.showToast(mContent, getString(R.string.upload_head_success));
                closeLoading();
                // The screen closes only on success. On failure the user can press submit again.
                finish();
            }

            @Override
            public void failure(String message) {

                Utils.showToast(mContent, getString(R.string.upload_head_fail));
                closeLoading();
            }
        }).callCallback);
    }


    /**
     * 选择图片前，进行权限判断
     */
    private void beforeSelPic() {

        // Runtime permissions are checked only when Utils.isBuild() returns true. Otherwise the
        // picker opens directly.
        if (Utils.isBuild()) {

            int checkCamera = ContextCompat.checkSelfPermission(mContent, Manifest.permission.CAMERA);
            int readPermission = ContextCompat.checkSelfPermission(mContent, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writePermission = ContextCompat.checkSelfPermission(mContent, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (checkCamera != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED
                    || writePermission != PackageManager.PERMISSION_GRANTED) {

                // All three permissions are requested together with code 1111, and
                // onRequestPermissionsResult uses that code to resume selectPicture.
                ActivityCompat.requestPermissions(UploadHeadActivity.this, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1111);
            } else {
                selectPicture();
            }
        } else {
            selectPicture();
        }
    }

    /**
     * 跳转到相册选择图片
     */
    private void selectPicture() {

        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        // ACTION_OPEN_DOCUMENT exists only from API 19, so older devices fall back to
        // ACTION_GET_CONTENT.
        if (Build.VERSION.SDK_INT < 19) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }

        startActivityForResult(intent, 1);
    }

    /**
     * 拍照前，进行权限判断
     */
    private void beforeTakePic() {

        if (Utils.isBuild()) {

            int checkCamera = ContextCompat.checkSelfPermission(mContent, Manifest.permission.CAMERA);
            int readPermission = ContextCompat.checkSelfPermission(mContent, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writePermission = ContextCompat.checkSelfPermission(mContent, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (checkCamera != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED
                    || writePermission != PackageManager.PERMISSION_GRANTED) {

                // Code 123 tells the permission callback to resume takePicture rather than the
                // gallery.
                ActivityCompat.requestPermissions(UploadHeadActivity.this, new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
            } else {
                takePicture();
            }
        } else {
            takePicture();
        }
    }

    /**
     * 跳转到相机拍照
     */
    private void takePicture() {

        // A new file is created for each capture and kept in takeFile, so case 9 can read what the
        // camera wrote through EXTRA_OUTPUT.
        takeFile = new File(FileUtil.getImagePath() + FileUtil.genImageName());
        Uri imageFileUri = Uri.fromFile(takeFile);
        Intent picIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        picIntent.putExtra("orientation", 0);
        picIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
        startActivityForResult(picIntent, 9);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes 1 (gallery) and 9 (camera) both lead into crop, whose result returns as code 7.
        switch (requestCode) {

            case 1: // 请求码1，选择照片

                if (resultCode == Activity.RESULT_OK) {

                    try {

                        Uri uri = data.getData();

                        ContentResolver contentResolver = getContentResolver();
                        InputStream inputStream = contentResolver.openInputStream(uri);
                        // The full image is decoded here only to confirm the content is a readable
                        // image before cropping. A null result stops the flow with a toast.
                        bitmap = BitmapFactory.decodeStream(inputStream);
                        if (inputStream != null) {
                            inputStream.close();
                        }

                        if (bitmap == null) {

                            Utils.showToast(mContent, getString(R.string.picture_error));
                            return;
                        }

                        crop(uri);
                    } catch (Exception e) {
                        // Any exception, for example from a null data intent or a URI that can't
                        // be opened, is only logged and the crop is skipped.
                        e.printStackTrace();
                    }
                }
                break;

            case 7: // 请求码7，剪切图片完成之后，显示剪切的图片

                if (resultCode == Activity.RESULT_OK) {

                    // Because crop sets return-data to true, the cropped bitmap arrives in the
                    // "data" extra. The uncompressed crop is shown, then bitmap is replaced by its
                    // compressed copy for upload.
                    bitmap = data.getParcelableExtra("data");
                    mHeadPic.setImageBitmap(bitmap);
                    bitmap = setBitmapSize(bitmap);
                }
                break;

            case 9: // 请求码9，跳转到了相机进行拍照，处理拍照成功之后返回的图片

                if (resultCode == Activity.RESULT_OK) {

                    // A missing or zero-length file means the camera wrote nothing, so nothing is
                    // decoded or cropped.
                    if (takeFile != null && takeFile.length() != 0) {

                        try {

                            bitmap = ImageUtil.getimage(takeFile.getAbsolutePath());
                            if (bitmap == null) {
                                Utils.showToast(mContent, getString(R.string.img_error));
                                return;
                            }
                            crop(Uri.fromFile(takeFile));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // On cancel, the file created before launching the camera is removed so unused
                    // captures do not remain.
                    if (takeFile != null && takeFile.exists()) {
                        takeFile.delete();
                    }
                }
                break;
        }
    }

    private void crop(Uri url) {
        // Requests a square (aspect 1:1) crop of 300 by 300 pixels, returned inside the result
        // intent. onActivityResult handles it as code 7.
        Intent i = new Intent("com.android.camera.action.CROP");
        i.setType("image/*");
        i.setDataAndType(url,"image/*");
        //输出视图是否可截取
        i.putExtra("crop", "true");
        //输出视图比例(正方形)
        i.putExtra("aspectX", 1);
        i.putExtra("aspectY", 1);
        //输出图片大小
        i.putExtra("outputX", 300);
        i.putExtra("outputY", 300);
        //是否返回数据
        i.putExtra("return-data", true);
        startActivityForResult(i, 7);
    }

    /** 将bitmap 压缩处理 */
    private Bitmap setBitmapSize(Bitmap bitmap) {
        // Returns null for null input and also when either compression step throws, which leaves
        // bitmap null so a later upload shows the select-picture hint.
        Bitmap bitmapTitem = null;
        if (bitmap == null) {
            return null;
        } else {
            try {
                // ImageUtil.comp runs first, and its result is passed on to
                // ImageUtil.compressImage.
                bitmapTitem = ImageUtil.compressImage(ImageUtil.comp(bitmap));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return bitmapTitem;
    }


    /**
     * 权限请求结果回调接口
     * @param requestCode       requestPermission（）方法的请求码参数
     * @param permissions       请求的权限数组
     * @param grantResults      返回的权限数组对应的判断结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each request code asked for the same three permissions, and the matching action runs
        // only when the first three results are all granted.
        switch (requestCode) {

            case 123:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    takePicture();
                } else {
                    // Any denial leaves the user on this screen with a fixed message.
                    Utils.showToast(mContent, "未获取权限无法使用");
                }
                break;

            case 1111:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    selectPicture();
                } else {
                    // Same handling as the camera branch, but a full grant resumes the gallery
                    // picker.
                    Utils.showToast(mContent, "未获取权限无法使用");
                }
                break;
        }
    }
}
