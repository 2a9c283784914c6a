/*
 * Keeps the user's login data in one private SharedPreferences file and shares a single instance.
 * Each method reopens the file through the stored Context. Setters skip null values and write with
 * a blocking commit. All of them except setPwd then copy the value into MyApplication or
 * AppSingleton, so the in-memory copies match the file. clearUser writes empty strings instead of
 * removing the keys.
 */
package com.fentalix.shtp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.fentalix.shtp.AppSingleton;
import com.fentalix.shtp.MyApplication;
import com.fentalix.shtp.vo.PoiKeyVo;

/**
 * SharedPreferences数据存放类， 可在此添加需要的内容
 * 
 */
public class SharedPrefUserUtil {
	private SharedPreferences mSharedPreferences;
	private Context mContext;
	/**
	 * Created on the first getInstance call, and the Context passed then is the one every later
	 * call uses.
	 */
	private static SharedPrefUserUtil mSPfsUtil;
	private String USER_DATE_Name = "user_sharedpreferences";
	private String USER_POI_KEY = "user_poi_key";
	private String USER_TOKEN_KEY = "user_token_key";
	private String USER_PHONE = "user_phone";
	private String USER_PWD = "user_pwd";
	private String USER_XM = "user_xm";
	private String USER_ZJHM = "user_zjhm";
	private String USER_XYDJ = "user_xydj";
	private String USER_RZSJ = "user_rzsj";

	private SharedPrefUserUtil(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Builds the instance only on the first call, so the Context argument is ignored on every
	 * later call.
	 */
	public static SharedPrefUserUtil getInstance(Context mContext) {
		if (mSPfsUtil == null) {
			mSPfsUtil = new SharedPrefUserUtil(mContext);
		}
		return mSPfsUtil;
	}

	public PoiKeyVo getUserKey() {
		mSharedPreferences = mContext.getSharedPreferences(USER_DATE_Name,
				Context.MODE_PRIVATE);
		// An absent key gives null and a cleared key gives "". TextUtils.isEmpty treats both as no
		// key, so getUserKey returns null in either case.
		String temp = mSharedPreferences.getString(USER_POI_KEY, null);
		PoiKeyVo poiKey = null;
		if (!TextUtils.isEmpty(temp)) {
			// Reads the Gson JSON that setPoi wrote.
			poiKey = new Gson().fromJson(temp, PoiKeyVo.class);
		}
		return poiKey;
	}
	
	/**
	 * Returns null if nothing was stored, but "" after clearUser, because clearUser writes empty
	 * strings rather than removing keys. The other String getters behave the same way.
	 */
	public String getTokey(){
		mSharedPreferences = mContext.getSharedPreferences(USER_DATE_Name,
				Context.MODE_PRIVATE);
		return mSharedPreferences.getString(USER_TOKEN_KEY, null);
	}
	
	public String getPhone(){
		mSharedPreferences = mContext.getSharedPreferences(USER_DATE_Name,
				Context.MODE_PRIVATE);
		return mSharedPreferences.getString(USER_PHONE, null);
	}
	
	public String getPwd(){
		mSharedPreferences = mContext.getSharedPreferences(USER_DATE_Name,
				Context.MODE_PRIVATE);
		return mSharedPreferences.getString(USER_PWD, null);
	}
	
	public String getXm(){
		mSharedPreferences = mContext.getSharedPreferences(USER_DATE_Name,
				Context.MODE_PRIVATE);
		return mSharedPreferences.getString(USER_XM, null);
	}
	
	public String getZJHM(){
		mSharedPreferences = mContext.getSharedPreferences(USER_DATE_Name,
				Context.MODE_PRIVATE);
		return mSharedPreferences.getString(USER_ZJHM, null);
	}

	
	/**
	 * A null key is skipped entirely, which leaves both the file and MyApplication unchanged.
	 */
	public void setPoi(PoiKeyVo key) {
		if (key != null) {
			mSharedPreferences = mContext.getSharedPreferences(USER_DATE_Name,
					Context.MODE_PRIVATE);
			// The key is serialized to JSON with Gson so getUserKey can rebuild the PoiKeyVo.
			// commit blocks until the write has finished.
			mSharedPreferences.edit().putString(USER_POI_KEY, new Gson().toJson(key))
					.commit();
			// Passes the key and salt to MyApplication after the write, so the in-memory copy
			// matches what was stored.
			MyApplication.getInstance().setUserKey(key.getKey(),key.getSalt());
		}
	}
	
	public void setToken(String token) {
		if (token != null) {
			mSharedPreferences = mContext.getSharedPreferences(USER_DATE_Name,
					Context.MODE_PRIVATE);
			mSharedPreferences.edit().putString(USER_TOKEN_KEY, token)
					.commit();
			MyApplication.getInstance().setUserToken(token);
		}
	}
	
	public void setPhone(String phone) {
		if (phone != null) {
			mSharedPreferences = mContext.getSharedPreferences(USER_DATE_Name,
					Context.MODE_PRIVATE);
			mSharedPreferences.edit().putString(USER_PHONE, phone)
					.commit();
			AppSingleton.getInstance();
			AppSingleton.setPhone(phone);
		}
	}
	
	/**
	 * Unlike the other setters, the password is only written to the file and is not pushed to
	 * MyApplication or AppSingleton.
	 */
	public void setPwd(String pwd) {
		if (pwd != null) {
			mSharedPreferences = mContext.getSharedPreferences(USER_DATE_Name,
					Context.MODE_PRIVATE);
			mSharedPreferences.edit().putString(USER_PWD, pwd)
					.commit();
		}
	}
	
	public void setXm(String xm) {
		if (xm != null) {
			mSharedPreferences = mContext.getSharedPreferences(USER_DATE_Name,
					Context.MODE_PRIVATE);
			mSharedPreferences.edit().putString(USER_XM, xm)
					.commit();
			AppSingleton.getInstance();
			AppSingleton.setXm(xm);
		}
	}
	
	public void setZjmh(String zjhm) {
		if (zjhm != null) {
			mSharedPreferences = mContext.getSharedPreferences(USER_DATE_Name,
					Context.MODE_PRIVATE);
			mSharedPreferences.edit().putString(USER_ZJHM, zjhm)
					.commit();
			AppSingleton.getInstance();
			AppSingleton.setZjhm(zjhm);
		}
	}
	
	/**
	 * setXydj and setRzsj have no matching getter in this class; their values go only to the file
	 * and to AppSingleton.
	 */
	public void setXydj(String xydj) {
		if (xydj != null) {
			mSharedPreferences = mContext.getSharedPreferences(USER_DATE_Name,
					Context.MODE_PRIVATE);
			mSharedPreferences.edit().putString(USER_XYDJ, xydj)
					.commit();
			AppSingleton.getInstance();
			AppSingleton.setXydj(xydj);
		}
	}
	
	public void setRzsj(String rzsj) {
		if (rzsj != null) {
			mSharedPreferences = mContext.getSharedPreferences(USER_DATE_Name,
					Context.MODE_PRIVATE);
			mSharedPreferences.edit().putString(USER_RZSJ, rzsj)
					.commit();
			AppSingleton.getInstance();
			AppSingleton.setRzsj(rzsj);
		}
	}
	
	/**
	 * Writes "" to all eight keys through one editor and a single commit. The keys stay in the
	 * file with empty values.
	 */
	public  void clearUser(){
		mSharedPreferences = mContext.getSharedPreferences(USER_DATE_Name,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		edit.putString(USER_POI_KEY, "");
		edit.putString(USER_TOKEN_KEY,"");
		edit.putString(USER_PHONE, "");
		edit.putString(USER_XM, "");
		edit.putString(USER_ZJHM, "");
		edit.putString(USER_PWD, "");
		edit.putString(USER_XYDJ, "");
		edit.putString(USER_RZSJ, "");
		edit.commit();
	}

}
