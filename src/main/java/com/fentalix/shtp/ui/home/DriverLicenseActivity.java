/*
 * Shows a driver licence summary for the phone number held by AppSingleton, and animates its ljjf
 * value on a circular progress ring. onAfterCreate styles the ring, sets it to zero, and calls
 * initNetworkClient, which posts the phone number to myDrvNew. A parsed MyDrvVo that has both
 * sfzmhm and yxqz goes to setDate. Anything else, including a failed call, goes to setEmpty.
 * setDate fills the text views, sets num, and starts the Handler, which steps the ring by
 * re-posting itself and reads myDrv and num at every step. myDrv is also read by onClick, and
 * onDestroy cancels pending steps.
 */
package com.fentalix.shtp.ui.home;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.fentalix.shtp.AppSingleton;
import com.fentalix.shtp.R;
import com.fentalix.shtp.ui.UiBaseActivity;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.ui.infoquery.search.LlegalResultActivity;
import com.fentalix.shtp.util.DateUtil;
import com.fentalix.shtp.vo.MyDrvVo;
import com.fentalix.shtp.vo.vo_pst.DriverLicenseVo_pst;
import com.fentalix.shtp.widget.CircleProgressView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 驾驶证简要信息
 */

public class DriverLicenseActivity extends UiBaseActivity {

    @Bind(R.id.circleProgressbar)
    CircleProgressView circleProgressbar;//圆形进度
    @Bind(R.id.drver_code_txt)
    TextView drverCodeTxt;//身份证明号码
    @Bind(R.id.driver_type_img)
    ImageView driverTypeImg;//驾驶证类型
    @Bind(R.id.driver_time1_txt)
    TextView driverTime1Txt;//有效期终止
    @Bind(R.id.driver_zt_txt)
    TextView driver_zt_txt;//代表档案状态
    @Bind(R.id.driver_time3_txt)
    TextView driverTime3Txt;//首次领证日期
    @Bind(R.id.driver_layout)
    LinearLayout driverLayout;
    @Bind(R.id.empty_txt)
    TextView empty_txt;

    private MyDrvVo myDrv;//加载驾驶证相关信息
    private int preColor = Color.parseColor("#1C56F8");//进度
    private int progressColor = Color.parseColor("#E8E8E8");//进度背景色
    private int CircleColor = Color.parseColor("#FFFFFF");//进度画布色
    private int textColor = Color.parseColor("#8EB32C");//文字颜色

    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_driver_license);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        initActionById(getWindow().getDecorView());
        setToobar_title("驾驶证简要信息");
        //设置属性
        circleProgressbar.setTextColor(textColor)//文字颜色
                .setCircleBackgroud(CircleColor)//圆背景
                .setPreProgress(progressColor)//预->进度色
                .setProgress(preColor)//进度色
                .setProdressWidth(50)//进度宽度
                .setPaddingscale(0.8f);//内间距比例

        circleProgressbar.setValue(0);
        initNetworkClient();
    }

    /**
     * 加载驾驶证相关信息
     */
    private void initNetworkClient() {
        // Both callbacks close loading before choosing between setEmpty and setDate.
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("sjhm", AppSingleton.getInstance().getPhone());//手机号码
        Call<ResponseBody> call = NetworkClient.getAPI().myDrvNew(NetworkClient.getBodyString(map));
        BaseCallCallback callback = new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String data) {
                closeLoading();
                myDrv = new Gson().fromJson(data, MyDrvVo.class);
                // Both fields are required because setDate takes sfzmhm's length and compares yxqz
                // with today.
                if (myDrv == null || TextUtils.isEmpty(myDrv.getSfzmhm()) || TextUtils.isEmpty(myDrv.getYxqz())) {
                    setEmpty();
                } else {
                    setDate();
                }
            }

            @Override
            public void failure(String msg) {
                closeLoading();
                setEmpty();
            }
        });
        call.enqueue(callback.callCallback);
    }

    /**
     * 显示页面为空
     */
    private void setEmpty() {
        // Removes the detail rows instead of hiding them, so empty_txt is all that remains on
        // screen.
        driverLayout.removeAllViews();
        empty_txt.setVisibility(View.VISIBLE);
    }

    /**
     * 加载驾驶证相关信息
     */
    private void setDate() {
        String drverCode = myDrv.getSfzmhm();
        StringBuilder sb = new StringBuilder(drverCode);
        // Masks the last six characters. For example, 18 characters keep the first 12. A value
        // shorter than six gives a negative start index, and replace throws.
        String type = sb.replace(drverCode.length() - 6, drverCode.length(), "******").toString();
        drverCodeTxt.setText(type);
        driverTime1Txt.setText(myDrv.getYxqz());
        SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        // Today's date is formatted as yyyy-MM-dd for DateUtil.isgetDate. The expiry text turns
        // red when that call returns true.
        String ss = dateFormater.format(date);
        //判断是否过期
        if (DateUtil.isgetDate(myDrv.getYxqz(), ss)) {
            driverTime1Txt.setTextColor(getResources().getColor(R.color.red));
        }
        driverTime3Txt.setText(myDrv.getQfrq());
        driver_zt_txt.setText(myDrv.getZt());//代表档案状态
        // Scales ljjf so that 12 maps to 100, using integer division. For example, ljjf 6 gives
        // num 50, and ljjf 5 gives 41.
        num = myDrv.getLjjf() * 100 / 12;
        // The first step carries what 1, so the animation starts at one rather than at the zero
        // set in onAfterCreate.
        han.sendEmptyMessageDelayed(1, 100);
    }

    /**
     * 显示当前操作图
     */
    private int num;
    /**
     * msg.what carries the current ring value. With num 50 the steps are 1, 4, up to 49, each 100
     * ms apart, showing text 0 to 4. At 52 the ring settles on 50 with the real ljjf as text.
     */
    Handler han = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what < num) {
                int s = msg.what / 10;
                circleProgressbar.setTextValue(String.valueOf(s));
                circleProgressbar.setValue(msg.what);
                han.sendEmptyMessageDelayed(msg.what + 3, 100);
            } else {
                circleProgressbar.setTextValue(String.valueOf(myDrv.getLjjf()));
                circleProgressbar.setValue(num);
                // From 12 points up the progress colour switches to red, and preColor keeps that
                // red value afterwards.
                if (myDrv.getLjjf() >= 12) {
                    preColor = mContent.getResources().getColor(R.color.red);
                    circleProgressbar.setProgress(preColor);//进度色
                    circleProgressbar.postInvalidate();

                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Drops queued steps so handleMessage cannot touch views or myDrv after destruction.
        han.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @OnClick(R.id.drver_code_txt)
    public void onClick() {
        // myDrv stays null until a response parses, so taps before that, or after a failed call,
        // do nothing.
        if (myDrv == null) {
            return;
        }
        // Sends the unmasked sfzmhm, not the masked text shown on screen, together with dabh.
        DriverLicenseVo_pst driverLicenseVo_pst = new DriverLicenseVo_pst(myDrv.getSfzmhm(), myDrv.getDabh());
        LlegalResultActivity.push(mContent, LlegalResultActivity.class, "DriverLicenseActivity", new Gson().toJson(driverLicenseVo_pst));
    }
}
