/*
 * Process-wide singleton caching the session data: key and salt pair, token, profile and phone,
 * each backed by an entry written through SharedPrefUtil. Getters fill an empty or null field from
 * storage on demand, and key and salt fall back to Constant defaults; setters update memory and
 * storage together. resumeKey resets memory and the stored token, while clearUser wipes the stored
 * key pair, token and profile but leaves memory and the stored phone alone. xydj levels drive the
 * user-type checks: "1" with complete fields is normal, "2" and "3" match the other two checks.
 * updateCode and isAppNormalUpdate live in memory only.
 */
package com.fentalix.shtp.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.fentalix.shtp.MyApplication;
import com.fentalix.shtp.util.Constant;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.vo.PoiKeyVo;
import com.fentalix.shtp.vo.UserInfoVo;

/**
 * 用户管理
 */
public class UserManager {
    private static final String TAG = UserManager.class.getSimpleName();

    private Context mContext = null;

    /**
     * "" means not yet resolved; getKey and getSalt fill these on first use.
     */
    private String key = "";//密钥
    private String salt = "";//盐
    /**
     * token and phone are static, yet they are read and written only through the single instance's
     * methods.
     */
    private static String token = "";
    private UserInfoVo userInfo = null;//用户信息
    private static String phone = "";//用户手机号
    /**
     * In-memory copy of the JSON stored under "user_key_and_salt_key"; null means reload on next
     * getPoiKey.
     */
    private PoiKeyVo poiKey = null;//包含key和salt
    private String updateCode;//更新标识码
    private boolean isAppNormalUpdate;//程序是否已正常更新

    private UserManager() {
        mContext = MyApplication.getContext();
    }

    public static UserManager getInstance() {
        return UserManager.Loader.INSTANCE;
    }

    /**
     * 恢复key
     */
    public void resumeKey() {
        // Memory is reset and the stored token becomes "" through setToken, but the stored key
        // pair and profile stay. getPoiKey and getUserInfo reload them unless clearUser has also
        // run.
        setKey(Constant.Key);
        setSalt(Constant.Salt);
        setToken("");
        poiKey = null;
        userInfo = null;
    }

    /**
     * 清除用户信息
     */
    public void clearUser() {
        // The stored phone is not cleared, so getPhone and AppKeyMgr's per-user keys keep using
        // it.
        SharedPrefUtil.putString("user_key_and_salt_key", "");
        SharedPrefUtil.putString("user_token_key", "");
        SharedPrefUtil.putString("user_info_key", "");
    }

    /**
     * 获取公钥
     *
     * @return
     */
    public PoiKeyVo getPoiKey() {
        // When nothing is stored, poiKey stays null and null is returned, so callers must check.
        if (poiKey == null) {
            String keystr = SharedPrefUtil.getString("user_key_and_salt_key", "");
            if (!TextUtils.isEmpty(keystr)) {
                poiKey = new Gson().fromJson(keystr, PoiKeyVo.class);
            }
        }

        return poiKey;
    }

    /**
     * 设置公钥
     *
     * @param poiKey
     */
    public void setPoiKey(PoiKeyVo poiKey) {
        this.poiKey = poiKey;
        // poiKey must be non-null. If its key is "" then getKey later finds the field empty, falls
        // through to this same cached pair, and settles on Constant.Key.
        setKey(poiKey.getKey());
        setSalt(poiKey.getSalt());

        //保存公钥
        String keystr = new Gson().toJson(poiKey);
        SharedPrefUtil.putString("user_key_and_salt_key", keystr);
    }

    /**
     * 获取key
     *
     * @return
     */
    public String getKey() {
        // Resolution order is cached field, then stored pair, then Constant.Key; once non-empty it
        // is never re-read, so changes must come through setKey or setPoiKey.
        if (TextUtils.isEmpty(key)) {
            PoiKeyVo poiKey = getPoiKey();
            if (poiKey != null && !TextUtils.isEmpty(poiKey.getKey())) {
                this.key = poiKey.getKey();
            } else {
                key = Constant.Key;
            }
        }

        return key;
    }

    /**
     * 设置key
     *
     * @param key
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * 获取salt
     *
     * @return
     */
    public String getSalt() {
        if (TextUtils.isEmpty(salt)) {
            PoiKeyVo poiKey = getPoiKey();
            if (poiKey != null && !TextUtils.isEmpty(poiKey.getSalt())) {
                salt = poiKey.getSalt();
            } else {
                salt = Constant.Salt;
            }
        }

        return salt;
    }

    /**
     * 设置salt
     *
     * @param salt
     */
    public void setSalt(String salt) {
        this.salt = salt;
    }

    /**
     * 获取Token
     *
     * @return
     */
    public String getToken() {
        if (TextUtils.isEmpty(token)) {
            // While nothing is stored this re-reads storage on every call and still returns "".
            token = SharedPrefUtil.getString("user_token_key", "");
        }
        return token;
    }

    /**
     * 设置Token
     *
     * @param token
     */
    public void setToken(String token) {
        UserManager.token = token;
        SharedPrefUtil.putString("user_token_key", token);
    }

    /**
     * 获取用户信息
     *
     * @return
     */

    public UserInfoVo getUserInfo() {
        // Loaded once and cached; returns null when no profile is stored.
        if (userInfo == null) {
            String userinfo = SharedPrefUtil.getString("user_info_key", "");
            if (!TextUtils.isEmpty(userinfo)) {
                userInfo = new Gson().fromJson(userinfo, UserInfoVo.class);
            }
        }

        return userInfo;
    }

    /**
     * 登入后保存用户信息
     *
     * @param userInfo
     */
    public void setUserInfo(UserInfoVo userInfo) {
        this.userInfo = userInfo;
        // The phone follows the profile's sjhm, which changes every AppKeyMgr per-user key;
        // userInfo must be non-null.
        setPhone(userInfo.getSjhm());//保存手机号
        SharedPrefUtil.putString("user_info_key", new Gson().toJson(userInfo));
    }

    /**
     * 获取用户手机号
     *
     * @return
     */
    public String getPhone() {
        if (TextUtils.isEmpty(phone)) {
            phone = SharedPrefUtil.getString("user_phone_key", "");
        }

        return phone;
    }

    /**
     * 设置用户手机号
     *
     * @param phone
     */
    public void setPhone(String phone) {
        UserManager.phone = phone;
        SharedPrefUtil.putString("user_phone_key", phone);
    }

    public String getYhid() {
        // Falls back to "" only when no profile is stored; the profile's own field is returned as
        // it is.
        if (userInfo == null) {
            userInfo = getUserInfo();
        }

        return userInfo != null ? userInfo.getYhid() : "";
    }

    public String getXm() {
        if (userInfo == null) {
            userInfo = getUserInfo();
        }

        return userInfo != null ? userInfo.getXm() : "";
    }

    public String getZjhm() {
        if (userInfo == null) {
            userInfo = getUserInfo();
        }

        return userInfo != null ? userInfo.getZjhm() : "";
    }

    public String getZjms() {
        if (userInfo == null) {
            userInfo = getUserInfo();
        }

        return userInfo != null ? userInfo.getZjms() : "";
    }

    public String getXydj() {
        if (userInfo == null) {
            userInfo = getUserInfo();
        }

        return userInfo != null ? userInfo.getXydj() : "";
    }

    /**
     * Holder class: INSTANCE is built once, on the first getInstance call.
     */
    private static class Loader {
        static UserManager INSTANCE = new UserManager();
    }

    /**
     * 获取更新标识码
     *
     * @return
     */
    public String getUpdateCode() {
        // Memory only, so the value is lost when the process restarts.
        return updateCode;
    }

    /**
     * 设置更新标识码
     *
     * @param updateCode
     */
    public void setUpdateCode(String updateCode) {
        this.updateCode = updateCode;
    }

    /**
     * 程序是否已按正常更新
     *
     * @return
     */
    public boolean isAppNormalUpdate() {
        return isAppNormalUpdate;
    }

    /**
     * 程序是否已按正常更新
     *
     * @param appNormalUpdate
     */
    public void setAppNormalUpdate(boolean appNormalUpdate) {
        isAppNormalUpdate = appNormalUpdate;
    }

    /**
     * 判断有用户信息
     *
     * @return
     */
    public boolean isNormalUser() {
        // Needs phone, xm, zjhm and zjms all non-empty and xydj exactly "1"; a complete profile
        // with xydj "2" gives false.
        if (!TextUtils.isEmpty(getPhone()) && !TextUtils.isEmpty(getXm()) && !TextUtils.isEmpty(getZjhm()) && !TextUtils.isEmpty(getZjms()) && "1".equals(getXydj())) {
            return true;
        }

        return false;
    }

    /**
     * 判断是实名用户
     */
    public boolean isTrueNameUser() {
        // Exact string match; a missing profile gives "" and so false.
        if ("2".equals(getXydj())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是认证用户
     */
    public boolean isVerifyUser() {
        if ("3".equals(getXydj())) {
            return true;
        } else {
            return false;
        }
    }

    public boolean userIsLogined() {
        // Requires both phone and token; after resumeKey the token is "" so this is false even
        // though the phone remains.
        return !TextUtils.isEmpty(getPhone()) && !TextUtils.isEmpty(getToken());
    }

}
