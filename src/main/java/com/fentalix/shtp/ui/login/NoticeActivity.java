/*
 * Shows one of several notice texts, chosen by comparing key_bundle_flags with the five tag
 * constants. initViews picks the title string and the asset file, and decides whether the bottom
 * confirm bar is shown. The register and video-report flags only display text, while the other
 * three attach a confirm action. Plain notices are read as raw text by setNoticeContent, and the
 * two vehicle notices are rendered as HTML by setNoticeContColor. The vehicle-bind and move-car
 * confirms first make a network call and only move on from its result, closing this screen when
 * they navigate.
 */
package com.fentalix.shtp.ui.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalix.shtp.AppSingleton;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.listener.NoDoubleClickListener;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.ui.illegalhandle.VehicleBindActivity;
import com.fentalix.shtp.ui.illegalhandle.VehicleillegalHandleActivity;
import com.fentalix.shtp.ui.web.InformationWebActivity;
import com.fentalix.shtp.util.Utils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class NoticeActivity extends BaseActivity {
    private TextView mNoticeTitle;
    private TextView mNoticeCont;
    private LinearLayout mBottomLayout;
    private Button mComfirmBtn;
    /**
     * Flag values a caller passes so that initViews selects the matching notice; RegisterActivity
     * opens this screen with tag_1.
     */
    public static final String tag_1 = "register";
    public static final String tag_2 = "illegal_video_report";
    public static final String tag_3 = "vehicle_illegal_handle";
    public static final String tag_4 = "vehicle_bind";
    public static final String tag_5 = "move_car";
    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_notice);
    }
    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        initActionById(getWindow().getDecorView());
        // Only the register flag gets the first toolbar title; any other flag, including one that
        // matches no tag, gets the second.
        if(tag_1.equals(key_bundle_flags)){
            setToobar_title("注册须知");
        }else{
            setToobar_title("告知书");
        }
        initViews();
    }
    private void initViews(){
        mNoticeTitle = findViewById(R.id.notice_title);
        mNoticeCont = findViewById(R.id.notice_content);
        mBottomLayout = findViewById(R.id.bottom_layout);
        mComfirmBtn = findViewById(R.id.comfirm_btn);
        // A flag matching none of the five tags falls through every case, so the title, content
        // and bottom bar stay as the layout defines them.
        switch (key_bundle_flags){
            // The register and video-report notices are read-only: the bottom bar holding the
            // confirm button is hidden, so no click listener is attached.
            case tag_1:
                //注册
                mBottomLayout.setVisibility(View.GONE);
                mNoticeTitle.setText(getString(R.string.register_notice_title));
                setNoticeContent("registerNotice.txt");
                break;
            case tag_2:
                //交通违法视频举报
                mBottomLayout.setVisibility(View.GONE);
                mNoticeTitle.setText(getString(R.string.video_report_notice_title));
                setNoticeContent("videoReportNotice.txt");
                break;
            case tag_3:
                //车辆违法处理
                mBottomLayout.setVisibility(View.VISIBLE);
                mNoticeTitle.setText(getString(R.string.vehicle_handle_notice_title));
                setNoticeContColor("VehicleHandleNotice.txt");
                // Confirm opens the illegal-handling screen and finishes this one, so pressing
                // back from there skips the notice.
                mComfirmBtn.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        VehicleillegalHandleActivity.push(mContent, VehicleillegalHandleActivity.class);
                        finish();
                    }
                });
                break;
            case tag_4:
                //车辆绑定
                mBottomLayout.setVisibility(View.VISIBLE);
                mNoticeTitle.setText(getString(R.string.vehicle_bind_notice_title));
                setNoticeContColor("VehicleBindNotice.txt");
                // Confirm does not navigate directly; getBindVehicleCont asks the server first,
                // and showVehCountDialog decides whether binding may continue.
                mComfirmBtn.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        getBindVehicleCont();
                    }
                });
                break;
            case tag_5:
                //短信挪车
                mBottomLayout.setVisibility(View.VISIBLE);
                mNoticeTitle.setText(getString(R.string.move_car_notice_title));
                setNoticeContent("moveCarNotice.txt");
                // Set after the content is loaded so the move-car notice shows at 14sp whatever
                // size the layout gives the text view.
                mNoticeCont.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                mComfirmBtn.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        getZfbUrl();
                    }
                });
                break;
        }
    }
    /**
     * Reads the whole asset into a buffer sized by available(), decodes it as UTF-8 and shows it
     * as plain text, so line breaks in the file appear as written. Any failure, such as a missing
     * asset, is only printed and leaves the content view unchanged.
     */
    private void setNoticeContent(String filename){
        try {
            InputStream is = getAssets().open(filename);
            int len= is.available();
            byte[] buffer = new byte[len];
            is.read(buffer);
            is.close();
            String result=new String(buffer,"UTF-8");
            mNoticeCont.setText(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void setNoticeContColor(String filename){
        try {
            InputStream is = getAssets().open(filename);
            int len= is.available();
            byte[] buffer = new byte[len];
            is.read(buffer);
            is.close();
            String result=new String(buffer,"UTF-8");
            // HTML rendering treats raw line breaks as spaces, so each CRLF pair becomes <br /> to
            // keep the paragraphs apart; for example "A\r\nB" renders as A and B on separate
            // lines.
            result=result.replaceAll("\r\n","<br />");
            // Each non-overlapping pair of spaces becomes a tab, scanning left to right: four
            // spaces give two tabs, and three spaces give a tab followed by one space.
            result=result.replaceAll("  ","\t");
            mNoticeCont.setText(Html.fromHtml(result));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     车辆个数
     */
    private void getBindVehicleCont(){
        // Sends the value from AppSingleton.getZjhm under the key sfzh. The reply must carry both
        // zt and msg; if either is missing, a JSONException is printed and no dialog appears.
        Map map = new HashMap();
        map.put("sfzh", AppSingleton.getZjhm());
        Call<ResponseBody> call = NetworkClient.getAPI().vehCount(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback<ResponseBody>(mContent,new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String message) {
                try {
                    JSONObject obj = new JSONObject(message);
                    String zt = obj.getString("zt");
                    String msg = obj.getString("msg");
                    showVehCountDialog(zt,msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void failure(String message) {
                // On a failed request only the message is shown, and the user stays on the notice
                // and can press confirm again.
                Utils.showToast(mContent,message);
            }
        }).callCallback);
    }

    /**
     * Always shows msg with a cancel button. Only when zt is "0" is a confirm button added, which
     * opens vehicle binding and closes this screen; any other zt, null included, leaves cancel as
     * the only choice.
     */
    private void showVehCountDialog(String zt,String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContent);
        builder.setTitle("提示").setMessage(msg);
        if("0".equals(zt)) {
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    VehicleBindActivity.push(mContent, VehicleBindActivity.class);
                    finish();
                }
            });
        }
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 获取短信挪车页面url
     */
    private void getZfbUrl() {
        // Posts the stored token and phone. On success, the reply's url field is opened in the web
        // screen under the move-car title and this screen finishes. A malformed reply or a missing
        // url is caught and printed, leaving this screen open.
        Map<String,Object> map = new HashMap<>();
        map.put("userToken",AppSingleton.getToken());
        map.put("username",AppSingleton.getPhone());
        Call<ResponseBody> call = NetworkClient.getAPI().getZfbUrl(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback<ResponseBody>(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String message) {
                try {
                    JSONObject obj = new JSONObject(message);
                    String url = obj.getString("url");
                    InformationWebActivity.push(mContent,InformationWebActivity.class,"短信挪车",url);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void failure(String message) {
                Utils.showToast(mContent,message);
            }
        }).callCallback);
    }
}
