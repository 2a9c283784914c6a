/*
 * Startup screen that loads or builds cached device info, may ask for phone and storage
 * permissions, and then routes to the next screen. Device info comes from the "phone_info"
 * preference, or is built and saved on first run. After permissions are granted, info without an
 * IMEI is filled again and re-saved. judgeShowGuide sends first-time users to
 * WelcomeGuideActivity; otherwise it schedules enterHomeActivity after 1.5 s, or at once when the
 * guide relaunched this screen. onDestroy drops any pending scheduled call.
 */
package com.fentalix.shtp.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.main.NewMainActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.PermissionManager;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.util.Constant;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.vo_pst.PhoneInfo;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

public class SplashActivity extends BaseActivity {
    public static final String FROM_SHOW_GUIDE = "from_show_guide";
    /**
     * Static, so it lasts for the whole process. WelcomeGuideActivity sets it false before
     * relaunching this screen, so the permission request is skipped on that pass and on any later
     * launch in the same process.
     */
    public static boolean isShowPerm = true;
    /**
     * Selects the advert route in enterHomeActivity; it starts true and nothing in this class
     * changes it.
     */
    private boolean hasAdvert = true;
    private PhoneInfo infoVo;
    private final Handler mHandler = new Handler();

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void bindView() {
        setStatusBarFullTransparent();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        String phoneInfoStr = SharedPrefUtil.getString("phone_info", "");
        if (!TextUtils.isEmpty(phoneInfoStr)) {
            infoVo = new Gson().fromJson(phoneInfoStr, PhoneInfo.class);
        } else {
            infoVo = Utils.getBasePhoneInfo(new PhoneInfo());
            SharedPrefUtil.putString("phone_info", new Gson().toJson(infoVo));
        }
        if (isShowPerm) {
            PermissionManager mPermissionManager = new PermissionManager(mContent, Constant.PERMS_PHONE_AND_STORAGE);
            mPermissionManager.startCheckPermsAll(100, new PermissionListener() {
                @Override
                public void onSucceed(int requestCode, List<String> grantPermissions) {
                    // Info is refreshed through getLimitPhoneInfo only while the IMEI is empty, so
                    // once it is filled the cached copy is reused.
                    if (TextUtils.isEmpty(infoVo.getImei())) {
                        infoVo = Utils.getLimitPhoneInfo(infoVo);
                        SharedPrefUtil.putString("phone_info", new Gson().toJson(infoVo));
                    }
                    judgeShowGuide();
                }

                @Override
                public void onFailed(int requestCode, List<String> deniedPermissions) {
                    Utils.showToast(mContent, "请到设置中打开相应权限");
                    // Denied permissions still continue the startup flow after the toast, so the
                    // app never stops at this screen.
                    judgeShowGuide();
                }
            });

        } else {
            judgeShowGuide();
        }
    }

    private void judgeShowGuide() {
        // Defaults to false, so the guide shows until WelcomeGuideActivity stores true on its last
        // page. The splash is not finished on this branch because the guide relaunches it with
        // CLEAR_TOP.
        boolean isShow = SharedPrefUtil.getBoolean("guide_key", false);
        if (!isShow) {
            push(mContent, WelcomeGuideActivity.class);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    enterHomeActivity();
                }
            }, FROM_SHOW_GUIDE.equals(key_bundle_flags) ? 0L : 1500L);
        }
    }

    private void enterHomeActivity() {
        if (hasAdvert) {
            // The push-notification bundle goes on to the advert screen, which forwards it.
            push(mContent, AdvActivity.class, "", getIntent().getExtras());
        } else {
            String token = UserManager.getInstance().getToken();
            String phone = UserManager.getInstance().getPhone();
            // Both a token and a phone are needed to skip login. A push-notification bundle goes
            // straight to the main screen. Otherwise the change_phone_rz_fail_key flag forces the
            // login screen.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(phone)) {
                if (getIntent().getBundleExtra("from_jpush_enter_main_activity") != null) {
                    push(mContent, NewMainActivity.class, "", getIntent().getBundleExtra("from_jpush_enter_main_activity"));
                } else {
                    if (SharedPrefUtil.getBoolean("change_phone_rz_fail_key", false)) {
                        push(mContent, LoginActivity.class, "", "", Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        push(mContent, NewMainActivity.class);
                    }
                }
            } else {
                push(mContent, LoginActivity.class, "", "", Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        }
        // Runs after every branch, so the splash never stays on the back stack.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removes the delayed post so enterHomeActivity cannot start another screen after this one
        // is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
