/*
 * Shows an electronic vehicle licence image and plate number that the starting Intent passes in as
 * "pic" bytes and a "drivingcode" string; it makes no request of its own. initData fills the views
 * that initViews finds during bindView. Tapping the image opens it full size in a zoomable dialog
 * that closes on tap.
 */
package com.fentalix.shtp.activity.my;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.chrisbanes.photoview.PhotoView;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;

/**
 * 我的-电子行驶证
 */
public class MyElectronicDrivingLicenseActivity extends BaseActivity {

    private TextView tvDrivingCode;
    private ImageView ivDrivinglicence;

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        setToobar_title("我的电子行驶证");
        initViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        byte[] img = intent.getByteArrayExtra("pic");
        String code = intent.getStringExtra("drivingcode");
        // A missing drivingcode extra is concatenated as the text "null".
        tvDrivingCode.setText("号牌号码：" + code);
        // The whole byte array is decoded as one image, from offset 0 over its full length.
        Bitmap bitmap = BitmapFactory.decodeByteArray (img, 0, img.length);
        ivDrivinglicence.setImageBitmap(bitmap);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_electronic_driving_license;
    }

    private void initViews() {
        tvDrivingCode = findViewById(R.id.tv_driving_code);
        ivDrivinglicence = findViewById(R.id.iv_driving_licence_pic);
        ivDrivinglicence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setImageBitmap in initData wraps the bitmap in a BitmapDrawable, which is what
                // makes this cast hold.
                Bitmap bitmap = ((BitmapDrawable) ivDrivinglicence.getDrawable()).getBitmap();
                showImageDialog(bitmap);
            }
        });
    }

    private void showImageDialog(Bitmap bitmap) {
        final AlertDialog pictureDialog = new AlertDialog.Builder(mContent).create();
        // Showing first lets AlertDialog install its own layout, which setContentView below then
        // replaces with the PhotoView; as in MyDriverLicenseInfoActivity, a tap on the image
        // closes the dialog.
        pictureDialog.show();
        Window window = pictureDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        PhotoView pictureView = new PhotoView(mContent);
        pictureView.setImageBitmap(bitmap);
        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pictureDialog.cancel();
            }
        });
        window.setContentView(pictureView);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(ContextCompat.getDrawable(mContent, R.color.transparent));
    }

}
