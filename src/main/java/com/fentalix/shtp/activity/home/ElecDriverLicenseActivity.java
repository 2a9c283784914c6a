/*
 * Shows the signed-in user's electronic driver licence. When data is loaded, it asks the server
 * for the licence record by the user's ID number. If a record comes back, it shows the licence
 * number with its last six characters masked and then makes a second request for the licence
 * image, sent as Base64 and shown in the image view. A failed call or a null record clears the
 * licence layout and shows the empty text instead. Tapping the image opens it in a full-screen,
 * zoomable dialog.
 */
package com.fentalix.shtp.activity.home;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.vo.BaseStrRes;
import com.fentalix.shtp.vo.MyDrvVo;

import java.util.HashMap;
import java.util.Map;

/**
 * @activityName: ElecDriverLicenseActivity
 * @desc: 描述:电子驾驶证
 */
public class ElecDriverLicenseActivity extends BaseActivity {


    private ImageView                       ivDriverlicence;  //驾驶证照片
    /**
     * Parsed result of the licence query; it stays null until that call succeeds and is then read
     * by setDate.
     */
    private MyDrvVo                         myDrv;
    private LinearLayout                    mDriverLayout; //电子驾驶证布局
    private TextView                        mEmptyTxt; //没有驾驶证
    private TextView                        mDriverCode;//驾驶证号

    @Override
    public int getLayoutId() {
        return R.layout.activity_elec_driver_license;
    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        setToobar_title("电子驾驶证");
        initViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        queryDriverInfo();
    }

    private void initViews() {
        mDriverLayout = findViewById(R.id.driver_layout);
        mEmptyTxt = findViewById(R.id.empty_txt);
        mDriverCode = findViewById(R.id.driver_code_txt);
        ivDriverlicence = findViewById(R.id.iv_driver_licence_pic);
        ivDriverlicence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the image arrives does nothing, because the view has no drawable
                // yet.
                if (ivDriverlicence.getDrawable() != null){
                    // The cast relies on getZjzGif setting the image through setImageBitmap, which
                    // wraps the bitmap in a BitmapDrawable.
                    Bitmap bitmap = ((BitmapDrawable)ivDriverlicence.getDrawable()).getBitmap();
                    showImageDialog(bitmap);
                }
            }
        });
    }

    /**
     * Sends the user's ID number as "sfzh" and shows a loading indicator that both callbacks
     * close. A record fills in the number and then starts the image request, so that request only
     * runs after this one succeeds.
     */
    private void queryDriverInfo() {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("sfzh", UserManager.getInstance().getZjhm());
        NetworkClient.getAPI().myDrvNew(NetworkClient.getBodyString(params))
                .enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String data) {
                        closeLoading();
                        // Gson returns null for an empty or "null" body, which sends the code to
                        // the empty state below.
                        myDrv = new Gson().fromJson(data,MyDrvVo.class);
                        if (myDrv != null){
                            setDate();
                            getZjzGif();
                        } else {
                            setEmpty();
                        }
                    }

                    @Override
                    public void failure(String data) {
                        closeLoading();
                        setEmpty();
                    }
                }).callCallback);
    }

    /**
     * Requests the licence image, keyed by the same ID number as "holderCode". The response's data
     * field carries Base64 text. If the data is missing or the call fails, only the image view is
     * hidden, so the masked number stays on screen.
     */
    private void getZjzGif() {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("lx", "1");
        params.put("clsbdm", "");
        params.put("fdjh", "");
        params.put("holderCode",UserManager.getInstance().getZjhm());
        params.put("isCut","0");
        NetworkClient.getAPI().getZjzGif(NetworkClient.getBodyString(params))
                .enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String data) {
                        closeLoading();
                        BaseStrRes baseRes = new Gson().fromJson(data,BaseStrRes.class);
                        String bit64 = baseRes.getData();
                        if(bit64 != null && !bit64.isEmpty()){
                            // BitmapFactory returns null if the decoded bytes are not an image it
                            // can read.
                            byte[] decode = Base64.decode(bit64, Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                            ivDriverlicence.setImageBitmap(bitmap);
                        } else {
                            ivDriverlicence.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void failure(String data) {
                        closeLoading();
                        showToast(mContent, data);
                        ivDriverlicence.setVisibility(View.GONE);
                    }
                }).callCallback);
    }

    /**
     * Clears the licence views out of mDriverLayout and shows the no-licence text in their place.
     */
    private void setEmpty() {
        mDriverLayout.removeAllViews();
        mEmptyTxt.setVisibility(View.VISIBLE);
    }

    private void showImageDialog(Bitmap bitmap) {
        // The dialog is shown first, so the full-screen size and the PhotoView content set below
        // replace the window that show() built.
        final AlertDialog dialog = new AlertDialog.Builder(mContent).create();
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wp = window.getAttributes();
        wp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wp);
        PhotoView photoView = new PhotoView(mContent);
        photoView.setImageBitmap(bitmap);
        // Tapping anywhere on the zoomed image closes the dialog.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        window.setContentView(photoView);
        window.setGravity(Gravity.CENTER);
        // A transparent background keeps any dialog frame from showing around the image.
        window.setBackgroundDrawable(ContextCompat.getDrawable(mContent, R.color.transparent));
    }

    /**
     * Masks the end of the text. For an 18-character number, the 6-character prefix plus the
     * number gives 24 characters, and positions 18 to 24 become "******", hiding the number's last
     * six characters.
     */
    private void setDate() {
        StringBuilder sbdh = new StringBuilder("驾驶证号码:");//驾驶证号码:
        sbdh.append(myDrv.getSfzmhm());
        String hidStr = sbdh.replace(sbdh.length()-6,sbdh.length(),"******").toString();
        mDriverCode.setText(hidStr);

    }
}
