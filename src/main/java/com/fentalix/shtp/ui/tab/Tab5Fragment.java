/*
 * Runs the account screen. It shows the stored phone number, sends taps on eleven rows to other
 * screens or actions, and displays the size of a local video folder. onActivityCreated wires the
 * listeners and calls setFileSize, which also sets sampleDir, the folder that the clear action
 * later empties. Clearing runs on a worker thread, which reports code 1 or 2 through a Handler
 * that refreshes the size label. The feedback row checks Xm and Zjhm, then fetches a URL from the
 * server and opens it in a web screen.
 */
package com.fentalix.shtp.ui.tab;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.fentalix.shtp.AppSingleton;
import com.fentalix.shtp.C;
import com.fentalix.shtp.MyApplication;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseFragment;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.ui.home.DriverLicenseActivity;
import com.fentalix.shtp.ui.home.VehicleActivity;
import com.fentalix.shtp.ui.infoquery.illegal.MyVideoReportActivity;
import com.fentalix.shtp.ui.infoquery.repair.MyRepairActivity2;
import com.fentalix.shtp.ui.login.LoginActivity;
import com.fentalix.shtp.ui.setup.ModifyPasswordActivity;
import com.fentalix.shtp.ui.setup.MyAboutActivity;
import com.fentalix.shtp.ui.setup.MyInfoActivity;
import com.fentalix.shtp.ui.setup.MyOrderformActivity;
import com.fentalix.shtp.ui.wed.InformationWedActivity;
import com.fentalix.shtp.util.GetFileSize;
import com.fentalix.shtp.util.SPUtils;
import com.fentalix.shtp.util.SharedPrefUserUtil;
import com.fentalix.shtp.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 我的中心
 */
public class Tab5Fragment extends BaseFragment {

    @Bind(R.id.my_tab_name)
    TextView my_tab_name;
    @Bind(R.id.my_info)
    LinearLayout my_info;
    @Bind(R.id.my_passwrod)
    LinearLayout my_passwrod;
    @Bind(R.id.my_car)
    LinearLayout my_car;
    @Bind(R.id.my_card)
    LinearLayout my_card;
    @Bind(R.id.my_orderform)
    LinearLayout myOrderform;
    @Bind(R.id.my_video)
    LinearLayout my_video;
    @Bind(R.id.my_repair)
    LinearLayout my_repair;
    @Bind(R.id.my_opinion)
    LinearLayout my_opinion;
    @Bind(R.id.clear)
    LinearLayout clear;
    @Bind(R.id.about)
    LinearLayout about;
    @Bind(R.id.exit_app)
    LinearLayout exit_app;
    @Bind(R.id.card_txt)
    TextView cardTxt;
    /**
     * Set by setFileSize and null until that runs; the clear row does nothing while it is null.
     */
    private File sampleDir = null;
    /**
     * Recreated on each confirmed clear, and the worker thread posts its result code to it.
     */
    private Handler handler;

    @Override
    protected View onCreateViewExt(LayoutInflater inflater, Bundle savedInstanceState) {
        mViewRoot = inflater.inflate(R.layout.fragment_tab_5, null);
        return mViewRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initviews();
        setFileSize();
    }

    private void initviews() {
        initActionById(mViewRoot);
        setToobar_title("我的个人中心");
        setVisBackView(false);
        // my_tab_name and cardTxt get no listener, so only the eleven rows registered below reach
        // onClick.
        my_tab_name.setText(AppSingleton.getInstance().getPhone());
        my_info.setOnClickListener(this);
        my_passwrod.setOnClickListener(this);
        my_car.setOnClickListener(this);
        my_card.setOnClickListener(this);
        my_video.setOnClickListener(this);
        my_repair.setOnClickListener(this);
        my_opinion.setOnClickListener(this);
        clear.setOnClickListener(this);
        about.setOnClickListener(this);
        exit_app.setOnClickListener(this);
        myOrderform.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each case matches one of the eleven ids registered in initviews; any other id reaches
        // only super.onClick.
        switch (view.getId()) {
            case R.id.my_info:
                MyInfoActivity.push(mContent, MyInfoActivity.class);
                break;
            case R.id.my_passwrod:
                ModifyPasswordActivity.push(mContent, ModifyPasswordActivity.class);
                break;
            case R.id.my_car:
                VehicleActivity.push(mContent, VehicleActivity.class);
                break;
            case R.id.my_card:
                DriverLicenseActivity.push(mContent, DriverLicenseActivity.class);
                break;
            case R.id.my_orderform:
                MyOrderformActivity.push(mContent, MyOrderformActivity.class);
                break;
            case R.id.my_video:
                MyVideoReportActivity.push(mContent, MyVideoReportActivity.class);
                break;
            case R.id.my_repair:
                MyRepairActivity2.push(mContent, MyRepairActivity2.class);
                break;
            case R.id.my_opinion:
                // Feedback needs both Xm and Zjhm to be non-empty. Otherwise the user gets a toast
                // and is sent to MyInfoActivity.
                if (!TextUtils.isEmpty(AppSingleton.getInstance().getXm()) && !TextUtils.isEmpty(AppSingleton.getInstance().getZjhm())) {
                    Opinion();
                } else {
                    Utils.showToast(mContent, "请完善您的个人信息");
                    MyInfoActivity.push(mContent, MyInfoActivity.class);
                }
                break;
            case R.id.clear:
                if (sampleDir != null) {
                    clear();
                }
                break;
            case R.id.exit_app:
                exitApp();
                break;
            case R.id.about:
                MyAboutActivity.push(mContent, MyAboutActivity.class);
                break;
        }
        // Runs after every branch, including those that have just opened another screen.
        super.onClick(view);
    }


    private void exitApp() {
        // The stored user and the singleton key are reset first, then AppExit(false) runs, and
        // only then is the login screen pushed.
        SharedPrefUserUtil.getInstance(mContent).clearUser();
        AppSingleton.getInstance().resumeKey();
        MyApplication.getInstance().AppExit(false);
        LoginActivity.push(mContent, LoginActivity.class);
    }

    private void clear() {
        new AlertDialog.Builder(mContent).setTitle("提醒").setMessage("清除缓存文件,包括未上传的视频?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dialog clicks run on the main thread, so this no-argument Handler is
                        // tied to the main looper and handleMessage may update views.
                        showLoading(mContent, "清理缓存..");
                        // The handler must exist before the worker thread posts its result
                        handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                // Code 1 means the deletion loop finished, so the size label is
                                // recomputed and the videoupvo_key preference is removed. Code 2
                                // means an exception occurred. closeLoading runs in both cases.
                                if (msg.what == 1) {
                                    setFileSize();
                                    SPUtils.remove(mContent, "videoupvo_key");
                                    Utils.showToast(mContent, "清除完毕");
                                } else if (msg.what == 2) {
                                    Utils.showToast(mContent, "清除异常");
                                }
                                closeLoading();
                            }
                        };
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Message m = new Message();
                                try {
                                    // Only plain files directly inside sampleDir are deleted, and
                                    // subfolders stay. If the folder does not exist, listFiles
                                    // returns null, and the resulting exception leads to code 2.
                                    File[] files = sampleDir.listFiles();
                                    for (int i = 0; i < files.length; i++) {
                                        if (files[i].isFile()) {
                                            files[i].delete();
                                        }
                                    }
                                    m.what = 1;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    m.what = 2;
                                }
                                // Sent on both the success and the exception path, so the loading
                                // dialog is closed either way.
                                handler.sendMessage(m);
                            }
                        }).start();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    private void setFileSize() {
        try {
            // The path is the external storage root plus C.FileVideo. sampleDir is assigned before
            // sizing, so it is set even if the size calculation throws.
            sampleDir = new File(Environment.getExternalStorageDirectory() + File.separator + C.FileVideo);
            String formetFileSize = GetFileSize.FormetFileSize(GetFileSize.getFileSize(sampleDir));
            // A formatted result of ".00B" is shown as 0 instead.
            if (formetFileSize.equals(".00B")) {
                formetFileSize = "0";
            }
            cardTxt.setText("清理缓存 " + "(" + formetFileSize + ")");
        } catch (Exception e) {
            // On any exception the label keeps its previous text.
            e.printStackTrace();
        }
    }


    private void Opinion() {
        Map<String, String> map = new HashMap<>();
        // The request body carries the token under userToken and the phone under username,
        // converted to a string by getBodyString.
        map.put("userToken", AppSingleton.getInstance().getToken());
        map.put("username", AppSingleton.getInstance().getPhone());
        Call<ResponseBody> responseBodyCall = NetworkClient.getAPI().getYjfkUrl(NetworkClient.getBodyString(map));
        responseBodyCall.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String en) {
                try {
                    JSONObject jsonObject = new JSONObject(en);
                    String url = jsonObject.getString("url");
                    if (!TextUtils.isEmpty(url)) {
                        InformationWedActivity.push(mContent, InformationWedActivity.class, "我的建议", InformationWedActivity.getBundle(url));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void failure(String msg) {

            }
        }).callCallback);
    }
}
