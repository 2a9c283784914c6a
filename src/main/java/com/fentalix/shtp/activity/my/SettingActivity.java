/*
 * A settings screen that wires each row of its layout to a click action: most rows open another
 * screen through that screen's static push helper, one clears caches, and one logs the user out.
 * Cache clearing runs in a fixed order: showClearDialog measures the caches and asks for
 * confirmation, clear deletes files on a background thread, and the handler reports the outcome on
 * the main thread and hides the loading indicator. Logout first reports the push registration ID
 * for the current phone number, then calls the application's clearUserInfoExitAppToLogin and opens
 * the login screen.
 */
package com.fentalix.shtp.activity.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.fentalix.shtp.MyApplication;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.login.LoginActivity;
import com.fentalix.shtp.activity.setup.AboutActivity;
import com.fentalix.shtp.activity.setup.CancelUserActivity;
import com.fentalix.shtp.activity.setup.ChangePhoneNumActivity;
import com.fentalix.shtp.activity.setup.MyInfoActivity;
import com.fentalix.shtp.activity.setup.MyPasswordActivity;
import com.fentalix.shtp.activity.setup.OperationGuideActivity;
import com.fentalix.shtp.activity.setup.VersionFuncActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.FileUtil;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity {
    /**
     * Log tag used by exitJPushRid when it logs the registration ID.
     */
    private static final String TAG = "SettingActivity";

    private LinearLayout operationGuide;// 操作引导
    private LinearLayout myInfo;// 我的资料
    private LinearLayout myPassword;// 我的密码
    private LinearLayout clear;// 清理缓存
    private LinearLayout function;// 版本功能
    private LinearLayout about;// 关于
    private LinearLayout changePhoneNum;// 更换手机号
    private LinearLayout cancelUser;// 注销账号
    private TextView exitApp;// 退出应用

    private ImageView btnOpenUrl;
    private LinearLayout llOpenUrl;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        setToobar_title("设置");
        initViews();
    }

    /**
     * Each findViewById here must match an id in activity_setting; a missing id returns null, and
     * the setOnClickListener call that follows would then throw a NullPointerException.
     */
    private void initViews(){
        operationGuide = findViewById(R.id.operation_guide);
        operationGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OperationGuideActivity.push(mContent,OperationGuideActivity.class);
            }
        });

        myInfo = findViewById(R.id.my_info);
        myInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyInfoActivity.push(mContent,MyInfoActivity.class);
            }
        });

        myPassword = findViewById(R.id.my_password);
        myPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyPasswordActivity.push(mContent,MyPasswordActivity.class);
            }
        });

        clear = findViewById(R.id.clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearDialog();
            }
        });

        function = findViewById(R.id.function);
        function.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VersionFuncActivity.push(mContent, VersionFuncActivity.class);
            }
        });

        about = findViewById(R.id.about);
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.push(mContent,AboutActivity.class);
            }
        });

        changePhoneNum = findViewById(R.id.change_phone_num);
        changePhoneNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePhoneNumActivity.push(mContent,ChangePhoneNumActivity.class);
            }
        });

        cancelUser = findViewById(R.id.cancel_user);
        cancelUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Account cancellation depends on isVerifyUser: verified users get the cancel
                // screen with the two strings passed to push, and all other users get the
                // authentication dialog instead.
                if (UserManager.getInstance().isVerifyUser()){
                    CancelUserActivity.push(mContent,CancelUserActivity.class,"注销当前账号","");
                }else{
                    Utils.showAuthenticateDialog(mContent);
                }
            }
        });

        exitApp = findViewById(R.id.exit_app);
        exitApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // exitJPushRid reads the phone number from UserManager while it builds its request
                // map, so it runs before clearUserInfoExitAppToLogin rather than after it.
                exitJPushRid();

                MyApplication.getInstance().clearUserInfoExitAppToLogin();
                LoginActivity.push(mContent,LoginActivity.class);
            }
        });

        llOpenUrl = findViewById(R.id.ll_open_url);
        btnOpenUrl = findViewById(R.id.btn_open_url);

    }

    /**
     * 清除缓存提示
     */
    private void showClearDialog() {
        // The video folder and the app cache are measured separately so the dialog can show their
        // sum; for example, 3 MB of video plus 2 MB of cache is formatted as one 5 MB figure and
        // inserted into clean_cache_size.
        long cacheSize = FileUtil.getFolderSize(FileUtil.getVideoFile());
        long dataSize = FileUtil.getTotalCacheSize(mContent);
        String size = FileUtil.FormatFileSize(cacheSize + dataSize);//视频缓存+应用缓存，总缓存
        // The toast appears only when both sizes are zero; if either one is nonzero, the
        // confirmation dialog opens.
        if (cacheSize == 0 && dataSize == 0) {
            Utils.showToast(mContent, getString(R.string.clean_no_cache));
        } else {
            AlertDialog dialog = new AlertDialog.Builder(mContent)
                    .setTitle("提醒")
                    .setMessage(String.format(getString(R.string.clean_cache_size), size))
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Only the positive button starts deletion; the negative button just
                            // dismisses the dialog.
                            clear();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                        }
                    }).create();
            dialog.show();
        }
    }

    /**
     * 清除缓存
     */
    private void clear() {
        // The loading indicator is shown before the thread starts, and the handler's closeLoading
        // hides it on both outcomes.
        showLoading("清理缓存..");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // what becomes 1 on success and 2 if either deletion throws; the app cache is
                // cleared first, so a failure while deleting video files still reports an error
                // after the app cache is already gone.
                Message msg = new Message();
                try {
                    FileUtil.clearAllCache(mContent);
                    FileUtil.deleteOnlyFiles(FileUtil.getVideoFile());
                    msg.what = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 2;
                }
                // Sending the result through the handler moves the toast and loading-indicator
                // work off the worker thread.
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates it; this
     * field initializer runs while the activity is constructed, which happens on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Only on success is the video_up_vo_key preference removed along with the files.
                SharedPrefUtil.remove("video_up_vo_key");

                Utils.showToast(mContent, getString(R.string.clean_success));
            } else if (msg.what == 2) {
                Utils.showToast(mContent, getString(R.string.clean_error));
            }
            // closeLoading runs for every what value, not just 1 and 2.
            closeLoading();
        }
    };

    /**
     * 退出时上报JPush Rid
     */
    private void exitJPushRid(){
        // An empty registration ID returns early, so no report is sent for a device that has none.
        String reg_id = JPushInterface.getRegistrationID(getApplicationContext());

        if (reg_id.isEmpty()){
            return;
        }

        Log.w(TAG,"JPush rid:" + reg_id);

        // The request body carries the phone number under sjhm, the registration ID, and the fixed
        // phone type android.
        Map<String,String> map = new HashMap<>();
        map.put("sjhm",UserManager.getInstance().getPhone());
        map.put("registrationid",reg_id);
        map.put("phonetype","android");

        // Both callbacks are empty and the call is enqueued asynchronously, so logout continues
        // whatever the server replies.
        NetworkClient.getAPI().updateJPushConfig(NetworkClient.getBodyStringConstKey(map))
                .enqueue((new BaseCallCallback(getApplicationContext(), new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String s) {

            }

            @Override
            public void failure(String errMsg) {

            }
        })).callCallback_const);

    }

}
