/*
 * Holds the session's key, salt and user profile strings in one lazily created instance, caching
 * each value in a field and filling it from stored or constant values when it is unset. Key and
 * Salt are instance fields read from the user key record in SharedPrefUserUtil. The profile
 * strings are static and are written through to SharedPrefUtil on every set. resumeKey sets the
 * key pair back to the constants and blanks xm, zjhm and the token.
 */
package com.fentalix.shtp;

import android.text.TextUtils;

import com.fentalix.shtp.util.Constant;
import com.fentalix.shtp.util.SharedPrefUserUtil;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.vo.PoiKeyVo;

public class AppSingleton {

	private AppSingleton() {
	}
	
    private static AppSingleton appSingleton;
    /**
     * Key and Salt start empty rather than null, so their getters treat an empty value as not yet
     * loaded.
     */
    private String Key = "";
    private String Salt = "";
    /**
     * The static profile fields start null, and each getter uses null, not empty, as its
     * not-loaded marker, so a stored empty string stays cached and is not read again.
     */
    private static String Token;
    private static String phone;
    private static String xm;
    private static String zjhm;
    private static String xydj;
    private static String rzsj;
    private String updateCode;
    private boolean isAppNormalUpdate;

    public static AppSingleton getInstance() {
    	if(appSingleton == null) {
    		appSingleton = new AppSingleton();
    	}
        return appSingleton;
    }
    
    /**
     * Resets xm, zjhm and the token both in memory and in SharedPrefUtil, while phone, xydj and
     * rzsj keep their current values.
     */
    public void resumeKey() {
    	setKey(Constant.Key);
    	setSalt(Constant.Salt);
    	setXm("");
    	setZjhm("");
    	setToken("");
    }

    public String getKey() {
		// Loads at most once: an empty Key reads the stored user key, and if there is no record or
		// its key is empty, Key becomes Constant.Key. A non-empty Key is returned at once with no
		// lookup.
		if(TextUtils.isEmpty(Key)) {
			PoiKeyVo poiKeyVo = SharedPrefUserUtil
					.getInstance(MyApplication.getInstance()).getUserKey();
			if(poiKeyVo != null && !TextUtils.isEmpty(poiKeyVo.getKey())){
				Key = poiKeyVo.getKey();
			} else {
				Key = Constant.Key;
			}
		}
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public String getSalt() {
    	// Uses the same fallback as getKey, but the salt is chosen on its own, so a stored record
    	// with a key and an empty salt yields the stored key paired with Constant.Salt.
    	if(TextUtils.isEmpty(Salt)) {
    		PoiKeyVo poiKeyVo = SharedPrefUserUtil
    				.getInstance(MyApplication.getInstance()).getUserKey();
    		if(poiKeyVo != null && !TextUtils.isEmpty(poiKeyVo.getSalt())){
    			Salt = poiKeyVo.getSalt();
    		} else {
    			Salt = Constant.Salt;
    		}
    	}
        return Salt;
    }

    public void setSalt(String salt) {
        Salt = salt;
    }

    public static void setToken(String token) {
    	// Updates the cache and SharedPrefUtil together, so setToken("") caches an empty string
    	// and later getToken calls return it without reading preferences.
    	Token = token;
    	SharedPrefUtil.putString("user_token_key", token);
    }
    
    public static String getToken() {
    	// Token starts null, so the first get loads the stored value from preferences.
    	if(Token == null) {
    		Token = SharedPrefUtil.getString("user_token_key", "");
    	}
    	return Token;
    }
    
    public static void setPhone(String phone) {
    	AppSingleton.phone = phone;
    	SharedPrefUtil.putString("user_phone_key", phone);
    }
    
    public static String getPhone() {
    	if(AppSingleton.phone == null) {
    		AppSingleton.phone = SharedPrefUtil.getString("user_phone_key", "");
    	}
    	return AppSingleton.phone;
    }
    
    public static void setXm(String xms) {
    	xm = xms;
    	SharedPrefUtil.putString("user_xm_key", xms);
    }
    
    public static String getXm() {
    	if(xm == null) {
    		xm = SharedPrefUtil.getString("user_xm_key", "");
    	}
    	return xm;
    }
    
    public static void setZjhm(String zjhms) {
    	zjhm = zjhms;
    	SharedPrefUtil.putString("user_zjhm_key", zjhms);
    }
    
    public static String getZjhm() {
    	if(zjhm == null) {
    		zjhm = SharedPrefUtil.getString("user_zjhm_key", "");
    	}
    	return zjhm;
    }
    
    public static void setXydj(String xydj) {
    	AppSingleton.xydj = xydj;
    	SharedPrefUtil.putString("user_xydj_key", xydj);
    }
    
    public static String getXydj() {
    	if(xydj == null) {
    		xydj = SharedPrefUtil.getString("user_xydj_key", "");
    	}
    	return xydj;
    }
    
    public static void setRzsj(String rzsj) {
    	AppSingleton.rzsj = rzsj;
    	SharedPrefUtil.putString("user_rzsj_key", rzsj);
    }
    
    public static String getRzsj() {
    	if(rzsj == null) {
    		rzsj = SharedPrefUtil.getString("user_rzsj_key", "");
    	}
    	return rzsj;
    }
    
    
    /**
     * updateCode and isAppNormalUpdate live only in this instance and are never written to
     * preferences.
     */
    public String getUpdateCode() {
		return updateCode;
	}
    
    public void setUpdateCode(String updateCode) {
		this.updateCode = updateCode;
	}
    
    public boolean isAppNormalUpdate() {
    	return isAppNormalUpdate;
    }
    
    public void setAppNormalUpdate(boolean appNormalUpdate) {
    	isAppNormalUpdate = appNormalUpdate;
    }
    
}
