/*
 * Lets the user choose an avatar from the gallery or the camera, crops it to a square, and uploads
 * it. Both buttons record selType and then request camera and storage permissions, and the
 * permission callback reads selType to launch the gallery (request 1) or the camera (request 9).
 * Each of those results checks that the image decodes, then passes its URI to the system crop
 * action (request 7). The crop's returned bitmap is displayed and then compressed into bitmap. The
 * toolbar's right text uploads bitmap as Base64; on success it stores that Base64, posts an
 * UpdateUserHeadImgEvent and closes the screen.
 */
package com.fentalix.shtp.activity.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.event.UpdateUserHeadImgEvent;
import com.fentalix.shtp.manager.AppKeyMgr;
import com.fentalix.shtp.manager.PermissionManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.FileProviderAPI24;
import com.fentalix.shtp.util.FileUtil;
import com.fentalix.shtp.util.ImageUtil;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.util.Utils;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 上传头像
 */

public class UploadHeadActivity extends BaseActivity {
    private static final String TAG = "UploadHeadActivity";

    private ImageView mHeadPic;
    private TextView mAlbumBtn;
    private TextView mCameraBtn;
    /**
     * Shared across the results: it holds the decoded pick or capture first and is then replaced
     * by the compressed crop output; uploadHead refuses to send while it is null.
     */
    private Bitmap bitmap;
    /**
     * Camera output file: created in takePicture, checked in the request 9 result, and deleted if
     * the capture is cancelled.
     */
    private File takeFile;
    /**
     * Stays 0 until a button is tapped; at 0 the permission callback launches nothing.
     */
    private int selType = 0;// 1=相册选取 2=照相

    @Override
    public int getLayoutId() {
        return R.layout.activity_upload_head;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setToobar_title("上传头像");
    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        initViews();
    }

    private void initViews() {
        // The right toolbar text serves as the upload button and is made visible only here.
        toolbar_r_text.setVisibility(View.VISIBLE);
        toolbar_r_text.setOnClickListener(v -> {
            uploadHead();
        });
        mHeadPic = (ImageView) findViewById(R.id.picture);

        mAlbumBtn = findViewById(R.id.album);
        mAlbumBtn.setOnClickListener(v -> {
            selType = 1;
            checkCameraPermission();
        });

        mCameraBtn = findViewById(R.id.camera);
        mCameraBtn.setOnClickListener(v -> {
            selType = 2;
            checkCameraPermission();
        });

    }

    private void uploadHead() {
        // Without a successfully decoded image, the user gets the select_picture toast and no
        // request is sent.
        if (bitmap == null) {
            Utils.showToast(mContent, getString(R.string.select_picture));
            return;
        }
        showLoading();
        Map<String, String> map = new HashMap<>();
        // The body sends imgtype 0 together with the Base64 of the current bitmap under img.
        map.put("imgtype", "0");
        String headPicStr = ImageUtil.bitmapToBase64(bitmap);
        map.put("img", headPicStr);

        NetworkClient.getAPI().uploadUserImg(NetworkClient.getBodyString(map))
                .enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String data) {
                closeLoading();
                Utils.showToast(mContent, getString(R.string.upload_head_success));
                //赋值
                SharedPrefUtil.putString(AppKeyMgr.getUserHeadImgKey(), ImageUtil.bitmapToBase64(bitmap));
                EventBus.getDefault().post(new UpdateUserHeadImgEvent());

                finish();
            }

            @Override
            public void failure(String errMsg) {
                closeLoading();
                Utils.showToast(mContent, errMsg);
            }
        }).callCallback);
    }

    /**
     * Both paths request the same three permissions; selType alone decides what happens once the
     * check succeeds.
     */
    private void checkCameraPermission() {
        PermissionManager check = new PermissionManager(mContent);
        check.setPermsCallBack(new PermissionManager.PermsCallBack() {
            @Override
            public void success() {
                if (1 == selType) {
                    selectPicture();
                } else if (2 == selType) {
                    takePicture();
                }

            }
        });
        check.startCheckSuccess(new String[]{"android.permission.CAMERA",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"});
    }


    private void selectPicture() { // 选择照片

        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // Below API 19 the picker uses GET_CONTENT; from 19 it uses OPEN_DOCUMENT, which arrived
        // with the Storage Access Framework in that release.
        if (Build.VERSION.SDK_INT < 19) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }
        startActivityForResult(intent, 1);

    }

    private void takePicture() {//拍照选择头像
        // A new file with a generated name in the image directory gives each capture its own
        // output target.
        takeFile = new File(FileUtil.getImageFile(), FileUtil.genImageName());

        Uri imageUri = FileProviderAPI24.getUri(takeFile);

        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        // From API 24 the intent carries the read URI grant flag alongside the output URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 9);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 9:
                if (resultCode == RESULT_OK) {
                    // A file of length 0 (which is also what length returns for a file that does
                    // not exist) means nothing was written, so the method returns and leaves
                    // bitmap unchanged.
                    if (takeFile == null || takeFile.length() == 0) {
                        return;
                    }

                    try {
                        String path = takeFile.getAbsolutePath();
                        // getimage decodes the captured file; a null result shows img_error and
                        // the crop never starts.
                        bitmap = ImageUtil.getimage(path);// 解析压缩
                        if (bitmap == null) {
                            Utils.showToast(mContent, getString(R.string.img_error));
                            return;
                        }
                        Uri uri = FileProviderAPI24.getUri(takeFile);
                        crop(uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                        bitmap = null;
                        Utils.showToast(mContent, getString(R.string.img_error));
                    }
                } else if (resultCode == RESULT_CANCELED) {// 取消
                    // On cancel, the file is deleted if one exists at takeFile.
                    if (takeFile != null && takeFile.exists()) {
                        takeFile.delete();
                    }
                }
                break;
            case 7:
                if (resultCode == RESULT_OK) {
                    // Because the crop asked for return-data, the result arrives in the data
                    // extra; the uncompressed bitmap is displayed, and the compressed copy
                    // replaces bitmap for upload.
                    bitmap = (Bitmap) data.getParcelableExtra("data");
                    mHeadPic.setImageBitmap(bitmap);
                    bitmap = setBitmapSize(bitmap);
                }
                break;

            case 1://相册
                if (resultCode == RESULT_OK) {
                    try {
                        Uri uri = data.getData();

                        // sampleOptions derives the decode options from the content at this URI.
                        BitmapFactory.Options options = ImageUtil.sampleOptions(getContentResolver(), uri);
                        InputStream is = getContentResolver().openInputStream(uri);

                        // Decoding checks that the picked content is an image, sampled down to
                        // 800×480. The crop result later replaces this bitmap.
                        bitmap = BitmapFactory.decodeStream(is, null, options);
                        // openInputStream can return null, so the stream is closed only when one
                        // was opened.
                        if (is != null) {
                            is.close();
                        }

                        if (bitmap == null) {
                            Utils.showToast(mContent, getString(R.string.picture_error));
                            return;
                        }

                        // The crop receives the original URI, not the decoded bitmap.
                        crop(uri);
                    } catch (Exception e) {
                        // Any exception clears bitmap, so upload stays blocked until a later pick
                        // succeeds.
                        e.printStackTrace();
                        bitmap = null;
                        Utils.showToast(mContent, getString(R.string.picture_error));
                    }
                }

                break;
        }
    }

    /**
     * 裁剪照片
     *
     * @param data 图片Uri
     */
    private void crop(Uri data) {
        // Requests a 1:1 crop with 300×300 output and return-data true, so the result comes back
        // as the data extra under request code 7.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        intent.setDataAndType(data, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivityForResult(intent, 7);
    }

    /**
     * A null input returns null; if either compression step throws, result is still null and null
     * is returned; otherwise comp shrinks the dimensions and compressImage reduces the quality.
     */
    private Bitmap setBitmapSize(Bitmap bit) {
        Bitmap result = null;
        if (bit == null) {
            return null;
        }
        try {
            Bitmap bitmapScale = ImageUtil.comp(bit);// 压缩图片尺寸
            result = ImageUtil.compressImage(bitmapScale);// 质量压缩
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
