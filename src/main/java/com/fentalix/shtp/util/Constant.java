/*
 * Holds app-wide values: the fixed Des3 key and IV, string keys, folder names, permission groups,
 * web addresses and small numeric codes. Several fields are public and not final, so any class can
 * reassign them at runtime and every reader sees the new value.
 */
package com.fentalix.shtp.util;

import android.Manifest;

public class Constant {
    /**
     * Fixed 3DES key, used by NetworkClient for fixed-key bodies; Des3 needs at least 24 bytes
     * from it.
     */
    public static String Key = "YOUR_3DES_KEY_24_BYTES__";
    /**
     * Passed to Des3 as the CBC IV, so it must be exactly 8 bytes long.
     */
    public static String Salt = "YOUR_IV_";

    public static final String USER_TOKEN_KEY = "user_token_key"; // 登录的Token
    public static final String USER_PHONE_KEY = "user_phone_key"; // 登录的手机号
    public static final String USER_PWD_KEY = "user_pwd_key"; //登录密码
    public static final String USER_INFO_KEY = "user_info_key"; //登录后的个人信息
    public static final String USER_LOGIN_TYPE = "user_login_type";
    public static final String USER_KEY_AND_SALT_KEY = "user_key_and_salt_key";
    public static final String CHANGE_PHONE_RZ_FAILED_KEY = "change_phone_rz_fail_key";

    public static final String CUR_DATE = "cur_date";
    public static final String TEMP_DIALOG = "temp_dialog";

    public static final String FROM_JPUSH_ENTER_MAIN_ACTIVITY = "from_jpush_enter_main_activity";//是否从推送进入主页面的Key

    public static final String JPUSH_UNREAD_NUM_KEY = "jpush_unread_num_key";   //未读消息数量

    /**
     * FileImage and FileVideo are subfolders of File, each ending in "/" so that a file name can
     * be appended directly.
     */
    public static String File = "SHjiaojing";
    public static String FileImage = "SHjiaojing/image/";
    public static String FileVideo = "SHjiaojing/video/";

    /**
     * Each array groups Android permission names; storage read and write appear in every group
     * except the location one.
     */
    public static final String[] PERMS_PHONE_AND_STORAGE = new String[]{
            //读取电话状态和对手机存储卡的读取、写入权限
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] PERMS_CAMERA = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] PERMS_VIDEO = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
    };

    public static final String[] PERMS_STORAGE = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] PERMS_LOCATION = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    /**
     * Mutable static that starts at 0, a value outside both sources listed in its comment.
     */
    public static int Bind_Vehicle_From_Activity = 0; // 绑定车辆的来源页面：1 我的车辆，2 处理违章

    public static final String APP_UPDATE_WEB = "http://t.cn/RKZrWsp";

    public static String mapUrl = "https://a.amap.com/its-config/static/shanghaijiaojingapp/index.html";
    /**
     * Ends with "?" so query parameters can be appended without a separator.
     */
    public static String kcypUrl = "http://insurance.example/shkckpweb/shkckpweb_index?";

    public static String wfddUrl = "http://traffic.example/position";
    /**
     * Same host and path as wfddUrl, with the location handler appended.
     */
    public static String wfddUrl_2 = "http://traffic.example/position/Service/GetLocation.ashx";

    public static int pageNo = 1; // 分页查询的第一页
    /**
     * Four distinct codes, 1 to 4, in the same order as the filters named in the comment.
     */
    public static int sjlx_1 = 1, sjlx_2 = 2, sjlx_3 = 3, sjlx_4 = 4; // 违法数据类型：全部、未处理、未缴款、已缴款

}
