/*
 * Shows a summary of the user's driving licence. On creation it styles the circular progress view
 * and requests the record for the ID number held in AppSingleton. On success it fills the text
 * views and animates the circle toward getLjjf() as a share of 12. A failure or a null parse
 * instead replaces the detail layout with the empty message. myDrv is set by the network callback
 * and read by setDate and the animation Handler. The animation is a chain of delayed Handler
 * messages that setDate starts.
 */
package com.fentalix.shtp.ui.setup;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.Gson;
import com.fentalix.shtp.AppSingleton;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.ui.query.IllegalResultActivity;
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
 * 功能：我的驾驶证信息
 */
public class MyDriverLicenseInfoActivity extends BaseActivity{
    @Bind(R.id.circleProgressbar)
    CircleProgressView circleProgressbar;
    @Bind(R.id.driver_type_img)
    ImageView driverTypeImg;
    @Bind(R.id.driver_time1_txt)
    TextView driverTime1Txt;
    @Bind(R.id.driver_zt_txt)
    TextView driver_zt_txt;
    @Bind(R.id.driver_time3_txt)
    TextView driverTime3Txt;
    private TextView drverCodeTxt;
    @Bind(R.id.driver_layout)
    LinearLayout driverLayout;
    @Bind(R.id.empty_txt)
    TextView empty_txt;
    private int num;
    private MyDrvVo myDrv;
    /**
     * These four colours style the circle in initViews; the Handler reassigns preColor to red once
     * the value reaches 12.
     */
    private int preColor = Color.parseColor("#1C56F8");
    private int progressColor = Color.parseColor("#E8E8E8");
    private int CircleColor = Color.parseColor("#FFFFFF");
    private int textColor = Color.parseColor("#8EB32C");

    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_my_driver_license_info);
    }

    @Override
    protected void onAfterCreate(Bundle instance) {
        super.onAfterCreate(instance);
        initActionById(getWindow().getDecorView());
        setToobar_title("驾驶证简要信息");
        // initViews must run before queryDriverInfo, because the response handling writes to
        // drverCodeTxt and initViews is where that view is looked up.
        initViews();
        queryDriverInfo();
    }

    private void initViews() {
        circleProgressbar.setTextColor(textColor)
                .setCircleBackgroud(CircleColor).setPreProgress(progressColor).setProgress
                (preColor).setProdressWidth(50).setPaddingscale(0.8f);
        circleProgressbar.setValue(0);
        // This view is looked up directly rather than through a @Bind field, so the view binder's
        // unbind does not clear it.
        drverCodeTxt = (TextView) findViewById(R.id.drver_code_txt);
        drverCodeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Packs getSfzmhm and getDabh from the loaded record as JSON and opens
                // IllegalResultActivity, tagged with this activity's name.
                DriverLicenseVo_pst driverLicenseVo_pst = new DriverLicenseVo_pst(myDrv.getSfzmhm(),
                        myDrv.getDabh());
                IllegalResultActivity.push(mContent, IllegalResultActivity.class,
                        "MyDriverLicenseInfoActivity", new Gson().toJson(driverLicenseVo_pst));
            }
        });
    }

    private void queryDriverInfo() {
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("sfzh", AppSingleton.getZjhm());
        // The single parameter sfzh carries AppSingleton.getZjhm(). NetworkClient.getBodyString
        // turns it into the request body for myDrvNew.
        Call<ResponseBody> call = NetworkClient.getAPI().myDrvNew
                (NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String string) {
                closeLoading();
                // Gson returns null for an empty body, and that case takes the same empty-state
                // path as a network failure.
                myDrv = new Gson().fromJson(string, MyDrvVo.class);
                if (myDrv != null) {
                    setDate();
                }else{
                    setEmpty();
                }

            }

            @Override
            public void failure(String string) {
                closeLoading();
                setEmpty();
            }
        }).callCallback);
    }

    private void setEmpty() {
        // Removing every child of driverLayout hides the details, so only empty_txt is left
        // visible.
        driverLayout.removeAllViews();
        empty_txt.setVisibility(View.VISIBLE);
    }

    private void setDate() {
        StringBuilder sb = new StringBuilder("驾驶证号码:");
        sb.append(myDrv.getSfzmhm());
        // Replaces the last six characters of the prefixed string. With an 18-character number the
        // first 12 characters stay visible and the rest show as asterisks.
        String type = sb.replace(sb.length() - 6, sb.length(), "******")
                .toString();
        drverCodeTxt.setText(type);
        driverTime1Txt.setText(myDrv.getYxqz());
        SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String ss = dateFormater.format(date);
        // Today's date is formatted as yyyy-MM-dd and passed with getYxqz to DateUtil.isgetDate. A
        // true result colours the first date text red.
        if(DateUtil.isgetDate(myDrv.getYxqz(),ss)){
            driverTime1Txt.setTextColor(getResources().getColor(R.color.red));
        }
        driverTime3Txt.setText(myDrv.getQfrq());
        driver_zt_txt.setText(myDrv.getZt());
        // Scales the value to a percentage of 12 using integer division. For example, 6 gives 50,
        // 3 gives 25, and any value above 12 gives more than 100.
        num = myDrv.getLjjf() * 100 / 12;
        // Starts the animation with message code 1 after 100 ms. The Handler uses msg.what itself
        // as the current percentage.
        han.sendEmptyMessageDelayed(1,100);
    }
    private Handler han = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Each step shows what/10 as text and schedules the next value 3 higher after 100 ms.
            // For num 50 the values run 1, 4, …, 49, and 52 ends the chain. When num is 0, the
            // first message goes straight to the final branch.
            if (msg.what < num) {
                int s = msg.what / 10;
                circleProgressbar.setTextValue(String.valueOf(s));
                circleProgressbar.setValue(msg.what);
                han.sendEmptyMessageDelayed(msg.what + 3, 100);
            } else {
                // The final step replaces the stepped values with the exact value and percentage.
                // If the value is 12 or more, it switches the progress colour to red and redraws.
                circleProgressbar.setTextValue(String.valueOf(myDrv.getLjjf()));
                circleProgressbar.setValue(num);
                if (myDrv.getLjjf() >= 12) {
                    preColor = mContent.getResources().getColor(R.color.red);
                    circleProgressbar.setProgress(preColor);
                    circleProgressbar.postInvalidate();
                }

            }
        }
    };

}
