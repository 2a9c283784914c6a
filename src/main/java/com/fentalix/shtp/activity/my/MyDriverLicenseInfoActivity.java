/*
 * Loads the signed-in user's driver-licence summary and electronic licence image and shows them.
 * initData posts the user's ID number to myDrvNew and keeps the parsed MyDrvVo in myDrv. setDate
 * then renders myDrv, and getZjzGif fetches a Base64 image into the licence view. A null result or
 * a failed first request swaps the layout for the empty message instead. Tapping the licence
 * number opens a web page built from myDrv's fields, and tapping the image opens it full screen in
 * a zoomable dialog.
 */
package com.fentalix.shtp.activity.my;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.TypedValue;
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
import com.fentalix.shtp.activity.web.WebPayActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.DateUtil;
import com.fentalix.shtp.vo.BaseStrRes;
import com.fentalix.shtp.vo.MyDrvVo;
import com.fentalix.shtp.vo.WebVo;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的-驾驶证简要信息
 */
public class MyDriverLicenseInfoActivity extends BaseActivity {

    /**
     * Container for the licence details; setEmpty strips its children and reveals mEmptyTxt when
     * there is nothing to show.
     */
    private LinearLayout mDriverLayout;
    private TextView mEmptyTxt;

    private TextView mDriverCode;
    private TextView mCardStatus;
    private TextView mExpiryData;
    private TextView mClearData;
    private TextView tvNum;
    private ImageView ivDriverlicence;
    /**
     * Last parsed response, null until the first request succeeds; read both by setDate and by the
     * licence-number click handler.
     */
    private MyDrvVo myDrv;

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        initViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setToobar_title("驾驶证简要信息");
        queryDriverInfo();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_driver_license_info;
    }

    private void initViews() {
        mDriverLayout = findViewById(R.id.driver_layout);
        mEmptyTxt = findViewById(R.id.empty_txt);
        mDriverCode = findViewById(R.id.driver_code_txt);
        mDriverCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page URL is the base URL plus the page path, a param built by getH5Param
                // from these three entries, and qqsj set to the current time in milliseconds, so
                // successive opens produce different URLs.
                Map<String, String> map = new HashMap();
                map.put("jszh", myDrv.getSfzmhm());
                map.put("dabh", myDrv.getDabh());
                map.put("sjlx", "1");
                StringBuilder url = new StringBuilder(NetworkClient.getURL());
                url.append("apppage/wfcx/jszcxdetail.jsp")
                        .append("?param=").append(NetworkClient.getH5Param(map))
                        .append("&qqsj=").append(System.currentTimeMillis());
                WebVo webVo = new WebVo("违法查询", url.toString());
                // WebPayActivity receives the title and the WebVo serialised as JSON.
                push(mContent, WebPayActivity.class, "违法查询", new Gson().toJson(webVo));
            }
        });
        tvNum = findViewById(R.id.tv_totalnum);
        mCardStatus = findViewById(R.id.card_status);
        mExpiryData = findViewById(R.id.expiry_data);
        mClearData = findViewById(R.id.clear_data);
        ivDriverlicence = findViewById(R.id.iv_driver_licence_pic);
        ivDriverlicence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until an image has been set, because getDrawable is null before
                // then.
                if (ivDriverlicence.getDrawable() != null) {
                    Bitmap bitmap = ((BitmapDrawable) ivDriverlicence.getDrawable()).getBitmap();
                    showImageDialog(bitmap);

                }
            }
        });
    }

    private void queryDriverInfo() {
        // The loading indicator is closed in both callbacks.
        showLoading();
        Map request = new HashMap<String, String>();
        // The request body carries only the user's certificate number from UserManager.
        request.put("sfzh", UserManager.getInstance().getZjhm());
        NetworkClient.getAPI()
                .myDrvNew(NetworkClient.getBodyString(request))
                .enqueue(new BaseCallCallback(mContent,new BaseCallCallback.InterfaceCall(){
                    @Override
                    public void success(String str) {
                        closeLoading();
                        // Gson returns null for an empty body, which leads to the empty state
                        // below.
                        myDrv = new Gson().fromJson(str, MyDrvVo.class);
                        if (myDrv != null) {
                            // Text fields are filled before the image request starts, so they stay
                            // visible even if the image later fails.
                            setDate();

                            // The image request runs only after this first request succeeds; a
                            // failed first request never fetches the image.
                            getZjzGif();

                        } else {
                            setEmpty();
                        }
                    }

                    @Override
                    public void failure(String msg) {
                        closeLoading();
                        setEmpty();
                    }
                }).callCallback);
    }

    /**
     * 获取电子证件证
     */
    private void getZjzGif(){
        showLoading();
        Map map = new HashMap();
        // Fixed request fields; holderCode is the same number sent as sfzh in queryDriverInfo.
        map.put("lx","1");
        map.put("clsbdm","");
        map.put("fdjh","");
        map.put("holderCode",UserManager.getInstance().getZjhm());
        map.put("isCut","1");
        NetworkClient.getAPI().getZjzGif(NetworkClient.getBodyString(map)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String str) {
              closeLoading();
                BaseStrRes res = new Gson().fromJson(str, BaseStrRes.class);
                // data holds the image as Base64; a null or empty value hides the image view.
                String str64 = res.getData();
                if (str64 != null && !str64.isEmpty()) {
                    byte[] bt = Base64.decode(str64, Base64.DEFAULT);
                    // If the bytes are not a decodable image, decodeByteArray returns null and the
                    // view is left without a drawable, so taps on it are ignored.
                    Bitmap bitMap= BitmapFactory.decodeByteArray(bt, 0, bt.length);
                    ivDriverlicence.setImageBitmap(bitMap);
                } else {
                    // INVISIBLE keeps the view's space in the layout, unlike GONE.
                    ivDriverlicence.setVisibility(View.INVISIBLE);
                }
            }
            @Override
            public void failure(String msg) {
                closeLoading();
                showToast(mContent,msg);
                ivDriverlicence.setVisibility(View.INVISIBLE);
            }
        }).callCallback);

    }

    /**
     * Removing all children detaches every detail view, so only the empty message remains.
     */
    private void setEmpty() {
        mDriverLayout.removeAllViews();
        mEmptyTxt.setVisibility(View.VISIBLE);
    }

    private void showImageDialog(Bitmap bitmap) {
        final AlertDialog pictureDialog = new AlertDialog.Builder(mContent).create();
        // show() comes first because AlertDialog installs its own content when first shown; the
        // setContentView call below then replaces that content with the PhotoView.
        pictureDialog.show();
        Window window = pictureDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        PhotoView pictureView = new PhotoView(mContent);
        pictureView.setImageBitmap(bitmap);
        // A tap anywhere on the zoomable image closes the dialog.
        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pictureDialog.cancel();
            }
        });
        window.setContentView(pictureView);
        window.setGravity(Gravity.CENTER);
        // A transparent window background leaves only the image visible over the activity.
        window.setBackgroundDrawable(ContextCompat.getDrawable(mContent, R.color.transparent));
    }

    private void setDate() {
        //驾驶证号码
        StringBuilder code = new StringBuilder("驾驶证号码:");
        code.append(myDrv.getSfzmhm());
        // The last six characters of the whole string, label included, become asterisks; an
        // 18-character number keeps its first 12 characters and shows ****** for the rest.
        code.replace(code.length() - 6, code.length(), "******");
        mDriverCode.setText(code.toString());
        //证件状态
        mCardStatus.setText(myDrv.getZt());
        mExpiryData.setText(myDrv.getYxqz());
        // The expiry date turns red when DateUtil.isgetDate returns true for it against today's
        // date.
        if(DateUtil.isgetDate(myDrv.getYxqz(),DateUtil.getOnlyDate())) {
            mExpiryData.setTextColor(getResources().getColor(R.color.red));
        }
        mClearData.setText(myDrv.getQfrq());
        //累计扣分
        tvNum.setText(myDrv.getLjjf() + "");
        // Points are colour-banded: up to 3 green, above 3 up to 6 orange, above 6 red and
        // enlarged to 17sp; for example 5 takes the orange branch.
        if (myDrv.getLjjf() <= 3) {
            tvNum.setTextColor(getResources().getColor(R.color.green));
        } else if (3 < myDrv.getLjjf() && myDrv.getLjjf() <= 6) {
            tvNum.setTextColor(getResources().getColor(R.color.orange));
        } else if (myDrv.getLjjf() > 6) {
            tvNum.setTextColor(getResources().getColor(R.color.red));
            tvNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        }

    }

}
