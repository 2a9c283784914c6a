package com.fentalix.shtp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用入口: keeps the app context, the stack of open screens, and the exits to login.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    /** NewMainActivity/MainActivity is in front: LoginSuccessDialogMgr then runs its home queries. */
    public static boolean isIndex = false;
    /** PayCenterActivity created an order: DecidePayActivity clears its list when it comes back. */
    public static boolean isCreatedOrder = false;

    private final List<Activity> activityList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 推送
        JPushInterface.setDebugMode(BuildConfig.DEBUG);
        JPushInterface.init(this);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public void addActivity(BaseActivity activity) {
        activityList.add(activity);
    }

    public List<Activity> getActivityList() {
        return activityList;
    }

    /**
     * Finishes every open screen; with killProcess the process ends too (double back on the home screen).
     */
    public void AppExit(boolean killProcess) {
        for (Activity activity : new ArrayList<>(activityList)) {
            activity.finish();
        }
        activityList.clear();
        if (killProcess) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * 清除用户信息并退出到登录页: the stored session and key are dropped and every screen closes; the
     * caller then opens LoginActivity.
     */
    public void clearUserInfoExitAppToLogin() {
        UserManager.getInstance().clearUser();
        UserManager.getInstance().resumeKey();
        AppExit(false);
    }

    public void setUserKey(String key, String salt) {
        UserManager.getInstance().setKey(key);
        UserManager.getInstance().setSalt(salt);
    }

    public void setUserToken(String token) {
        UserManager.getInstance().setToken(token);
    }
}
