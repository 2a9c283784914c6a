/*
 * Builds the key strings under which per-user or per-version values are kept through
 * SharedPrefUtil. Most getters put the phone number stored under "user_phone_key" in front of a
 * fixed suffix, so each phone saved by UserManager.setPhone gets its own entry. Some getters also
 * insert Utils.getAppVersion, so the entry changes when the app version changes. The elder-mode
 * key has no prefix at all, so every user on the device shares it. Before any phone is stored the
 * prefix is "" and the key is just the bare suffix.
 */
package com.fentalix.shtp.manager;

import android.content.Context;

import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.util.Utils;

/**
 * 程序内Key定义
 */
public class AppKeyMgr {
    /**
     * Suffixes joined to a prefix by the getters below; IS_GESTRUE_KEY and GESTRUE_PWD_KEY are
     * also prefixed by their getters.
     */
    public static final String MOVE_CAR_INFO_KEY = "move_car_info_key";//呼叫挪车信息
    public static final String MOVE_CAR_START_TIME_KEY = "move_car_start_time_key";//呼叫挪车开始时间
    public static final String APP_UPDATE_KEY = "app_update_key";//软件更新
    public static final String GUIDE_KEY = "guide_key";//引导界面
    public static final String USER_HEAD_IMG_KEY = "user_head_img_key";//用户头像
    public static final String MY_MENU_KEY = "my_menu_key";//我的菜单
    public static final String USER_APP_MENU_KEY = "user_app_menu_key";//我的菜单
    public static final String USER_VEH_DRI_KEY = "user_veh_dri_key";//车和驾驶证
    public static final String VIDEO_SAVE_VO_KEY = "video_save_vo_key";//视频保存
    public static final String VIDEO_UP_VO_KEY = "video_up_vo_key";//视频上传

    public static final String H5_URL_KEY = "h5_url_key";//H5的URL地址

    public static final String IS_GESTRUE_KEY = "is_gestrue_key";//是否开启手势密码
    public static final String GESTRUE_PWD_KEY = "gestrue_pwd_key";//手势密码
    public static final String GESTRUE_PWD_TIPS_KEY = "gestrue_pwd_tips_key";//手势密码提示

    public static final String PHONE_INFO = "phone_info";//手机信息
    public static final String NOTICE_DIALOG = "notice_dialog";//消息showDialog
    public static final String NOTICE_ID = "notice_id";//通知ID
    public static final String ELDER_MODE_KEY = "elder_mode_key";//长辈模式

    /**
     * 呼叫挪车信息
     * @return
     */
    public static String getMoveCarInfoKey() {
        // With phone "123" stored the key is "123move_car_info_key"; with no phone saved the
        // default "" gives "move_car_info_key", so every logged-out state shares one entry.
        return SharedPrefUtil.getString("user_phone_key", "") + MOVE_CAR_INFO_KEY;
    }

    /**
     * 呼叫挪车开始时间
     * @return
     */
    public static String getMoveCarStartTimeKey() {
        return SharedPrefUtil.getString("user_phone_key", "") + MOVE_CAR_START_TIME_KEY;
    }

    /**
     * 手势密码
     * @return
     */
    public static String getGestruePwdKey() {
        // Per-phone key, so a gesture password set under one phone is not found after switching to
        // another.
        return SharedPrefUtil.getString("user_phone_key", "") + GESTRUE_PWD_KEY;
    }

    /**
     * 是否开启手势密码
     * @return
     */
    public static String isOpenGestruePwdKey() {
        // Returns a key name, not a boolean; the caller reads the on/off value stored under it.
        return SharedPrefUtil.getString("user_phone_key", "") + IS_GESTRUE_KEY;
    }

    /**
     * 程序版本更新
     * @return
     */
    public static String getAppVersionUpdateKey(Context context) {
        // Depends only on the version, so all users on one version share this entry and a new
        // version starts with none stored.
        String key = Utils.getAppVersion(context) + APP_UPDATE_KEY;
        return key;
    }

    /**
     * 用户头像
     * @return
     */
    public static String getUserHeadImgKey() {
        String key = SharedPrefUtil.getString("user_phone_key", "") + USER_HEAD_IMG_KEY;
        return key;
    }

    /**
     * 菜单
     * @return
     */
    public static String getMyMenuKey() {
        String key = SharedPrefUtil.getString("user_phone_key", "") + MY_MENU_KEY;
        return key;
    }

    /**
     * 菜单
     * @return
     */
    public static String getMyAppMenuKey(Context context) {
        // Order is phone, then version, then suffix: phone "123" with version v gives "123" + v +
        // "user_app_menu_key", so a version change or a user change both start a fresh menu entry.
        String key = SharedPrefUtil.getString("user_phone_key", "") + Utils.getAppVersion(context) + USER_APP_MENU_KEY;
        return key;
    }

    /**
     * 长辈模式
     * @return
     */
    public static String getElderModeKey() {
        // No phone prefix, unlike the other getters, so the setting survives a change of user.
        return ELDER_MODE_KEY;
    }

    /**
     * 车和驾驶证
     * @return
     */
    public static String getVehDriKey(Context context) {
        // Built the same way as getMyAppMenuKey, so the stored vehicle and licence data is per
        // phone and per version.
        String key = SharedPrefUtil.getString("user_phone_key", "") + Utils.getAppVersion(context) + USER_VEH_DRI_KEY;
        return key;
    }

}
