/*
 * Builds Retrofit proxies for the app's two backends and turns request objects or maps into
 * request strings, usually encrypted. Body builders serialize with Gson and reparse into a
 * JSONObject. They add the logged-in user's token, phone, ID number and user id from UserManager,
 * plus a request time from DateUtil. They then encrypt with Des3, using either the user's key and
 * salt or the fixed key and salt in Constant. Errors while building an object body are caught and
 * yield null, so callers must handle a null body.
 */
package com.fentalix.shtp.network;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.des.Des3;
import com.fentalix.shtp.util.Constant;
import com.fentalix.shtp.util.DateUtil;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.SharedPrefUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkClient {
    private static final String RELEASE_URL = "http://traffic.example/shjjappapi/service/";
    /**
     * Test base URL, built once when the class loads from the host and port saved under "testIP",
     * falling back to the default in getTestIP.
     */
    private static String DEBUG_URL = "http://"+getTestIP()+"/shjjappapi/service/";

    private static final String KCYPURL = "http://insurance.example/restservices/kckpshwebrest/";
    /**
     * Active base URL used by getAPI and by the trimming helpers below; it starts as the release
     * address.
     */
    private static String URL = RELEASE_URL;

    private static final String TAG = "http";
    /**
     * Sends OkHttp's log lines to the app's Log under the "http" tag, and falls back to the error
     * level if the debug call throws.
     */
    private static HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
            try {
                Log.d(TAG, message);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, message);
            }
        }
    });
    /**
     * Shared proxy returned by both getAPI and getKcypAPI whenever it is non-null.
     */
    private static API api = null;

    private static String getTestIP() {
        return SharedPrefUtil.getString("testIP", "203.0.113.10:8081");
    }

    /**
     * Drops the last 8 characters, the trailing "service/", so with the release URL the result
     * ends at ".../shjjappapi/"; this depends on URL keeping that suffix.
     */
    public static String getURL() {
        return URL.substring(0, URL.length() - 8);
    }

    /**
     * Drops the last 19 characters, "shjjappapi/service/" (10 + 1 + 8), leaving only the scheme
     * and host with a trailing slash.
     */
    public static String getBaseURL() {
        return URL.substring(0, URL.length() - 19);
    }

    /**
     * 获取api网络操作代理实例
     */
    public static API getAPI() {
        API api = NetworkClient.api;
        // When the shared field is null, a new OkHttp client and proxy are built on this call.
        if (api == null) {
            // BASIC prints request lines and response status only, not headers or bodies.
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            OkHttpClient client = new OkHttpClient.Builder()
                    .addNetworkInterceptor(httpLoggingInterceptor)
                    .readTimeout(5, TimeUnit.MINUTES)
                    .writeTimeout(5, TimeUnit.MINUTES)
                    .build();
            api = new Retrofit.Builder()
                    .baseUrl(URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build().create(API.class);
        }
        return api;
    }

    /**
     * Same construction as getAPI, but against the insurance base URL and with no logging
     * interceptor.
     */
    public static API getKcypAPI() {
        API api = NetworkClient.api;
        if (api == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(5, TimeUnit.MINUTES)
                    .writeTimeout(5, TimeUnit.MINUTES)
                    .build();
            api = new Retrofit.Builder()
                    .baseUrl(KCYPURL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build().create(API.class);
        }
        return api;
    }

    /**
     * User fields, the user's own key, and request time.
     */
    public static String getBodyString(Object object) {
        return addBody(object, true, true, true);
    }

    /**
     * User fields, the fixed key from Constant, and request time.
     */
    public static String getBodyStringConstKey(Object object) {
        return addBody(object, true, false, true);
    }

    /**
     * No user fields, the user's key, and request time.
     */
    public static String getBodyNullToken(Object object) {
        return addBody(object, false, true, true);
    }

    /**
     * No user fields, the fixed key, and request time.
     */
    public static String getBodyNullTokenConstKey(Object object) {
        return addBody(object, false, false, true);
    }

    /**
     * Same as above, but the caller chooses whether qqsj is added.
     */
    public static String getBodyNullTokenConstKey(Object object, boolean isAddQqsj) {
        return addBody(object, false, false, isAddQqsj);
    }

    /**
     * 请求参数信息加密
     * @param object        需要加密的参数实体
     * @param needToken     加密参数中是否需要token
     * @param isUserKey     true：使用app登录秘钥，false：使用公共秘钥
     * @param isAddQqsj     是否需要当前时间
     * @return  加密后参数
     */
    private static String addBody(Object object, boolean needToken, boolean isUserKey, boolean isAddQqsj) {
        String bodyJson = null;
        try {
            // Gson omits null fields by default, so unset properties never reach the JSON.
            // Reparsing lets extra fields be put on top and overwrite same-named ones.
            bodyJson = new Gson().toJson(object); //先转化成Json，便于使用JsonObject方法
            JSONObject jsonObject = new JSONObject(bodyJson);

            if (needToken) {
                //新增公共参数：token
                jsonObject.put("userToken", UserManager.getInstance().getToken());
                jsonObject.put("username", UserManager.getInstance().getPhone());
                jsonObject.put("zjh", UserManager.getInstance().getZjhm());
                // TextUtils.isEmpty is true for both null and "", and in either case the phone
                // number stands in as yhid.
                if (!TextUtils.isEmpty(UserManager.getInstance().getYhid())) {
                    jsonObject.put("yhid", UserManager.getInstance().getYhid());
                } else {
                    jsonObject.put("yhid", UserManager.getInstance().getPhone());
                }
            }
            //新增默认参数：请求时间
            if (isAddQqsj) {
                jsonObject.put("qqsj", DateUtil.getDate());
            }

            // Plain JSON is logged before encryption; the ciphertext is logged after.
            Log.i(TAG, "===req:" + jsonObject.toString());
            //DES加密
            if (isUserKey) {
                bodyJson = Des3.encode(jsonObject.toString(), UserManager.getInstance().getKey(), UserManager.getInstance().getSalt());
                // Base64 output can contain '+', which a form or query decoder reads as a space,
                // so it is sent as %2B. The fixed-key branch below leaves it as is.
                if (bodyJson.contains("+")) { //URL
                    bodyJson = bodyJson.replaceAll("\\+", "%2B");
                }
            } else
                bodyJson = Des3.encode(jsonObject.toString(), Constant.Key, Constant.Salt);

            Log.d(TAG, "===req:" + bodyJson);
        } catch (Exception e) {
            // Any failure during serialization, parsing or encryption makes the method return null
            // rather than throw.
            e.printStackTrace();
            bodyJson = null;
        }
        return bodyJson;
    }

    /**
     * Same fields as getBodyString with a token. It first strips six properties of the object so
     * they never reach the server, and always encrypts with the user's key and salt.
     */
    public static String getBodyStringVideo(Object object) {
        String bodyJson = null;
        try {
            bodyJson = new Gson().toJson(object); //先转化成Json，便于使用JsonObject方法
            JSONObject jsonObject = new JSONObject(bodyJson);
            // JSONObject.remove is a no-op for absent names, so objects lacking some of these
            // fields are fine.
            jsonObject.remove("pathVideoFile");
            jsonObject.remove("isAgreeNotice");
            jsonObject.remove("selected");
            jsonObject.remove("sfzc");
            jsonObject.remove("spUrl");
            jsonObject.remove("byzd1");

            //新增公共参数：token
            jsonObject.put("userToken", UserManager.getInstance().getToken());
            jsonObject.put("username", UserManager.getInstance().getPhone());
            jsonObject.put("zjh", UserManager.getInstance().getZjhm());
            if (!TextUtils.isEmpty(UserManager.getInstance().getYhid())) {
                jsonObject.put("yhid", UserManager.getInstance().getYhid());
            } else {
                jsonObject.put("yhid", UserManager.getInstance().getPhone());
            }
            jsonObject.put("qqsj", DateUtil.getDate());

            Log.i(TAG, "===req:" + jsonObject.toString());

            //DES加密
            bodyJson = Des3.encode(jsonObject.toString(), UserManager.getInstance().getKey(), UserManager.getInstance().getSalt());

            Log.d(TAG, "===req:" + bodyJson);
        } catch (Exception e) {
            e.printStackTrace();
            bodyJson = null;
        }
        return bodyJson;
    }

    /**
     * Only the common user fields and request time, encrypted with the user's key.
     */
    public static String getH5Base() {
        Map<String, String> map = new HashMap<>();
        return addH5Param(map, true, true);
    }

    public static String getH5BaseNotEncrypt(Map map) {
        return addH5Param(map, false, true);
    }

    public static String getH5Param(Map map) {
        return addH5Param(map, true, true);
    }

    /**
     * Writes the common fields straight into the caller's map. The map keeps them after the call,
     * and existing entries with these names are overwritten.
     */
    private static String addH5Param(Map map, boolean isEncrypt, boolean isAddQqsj) {
        map.put("userToken", UserManager.getInstance().getToken());
        map.put("username", UserManager.getInstance().getPhone());
        map.put("zjh", UserManager.getInstance().getZjhm());
        if (!TextUtils.isEmpty(UserManager.getInstance().getYhid())) {
            map.put("yhid", UserManager.getInstance().getYhid());
        } else {
            map.put("yhid", UserManager.getInstance().getPhone());
        }
        if (isAddQqsj)
            map.put("qqsj", DateUtil.getDate());

        String json = new Gson().toJson(map);
        Log.i(TAG, "===req:" + json);
        // Without encryption, the plain Gson JSON of the map is returned unchanged.
        if (isEncrypt) {
            json = Des3.encode(json, UserManager.getInstance().getKey(), UserManager.getInstance().getSalt());
            if (json.contains("+")) { //URL
                json = json.replaceAll("\\+", "%2B");
            }
            Log.d(TAG, "===req:" + json);
        }
        return json;
    }

    /**
     * Returns true for any argument, including null.
     */
    public static boolean isProductionNet(String url) {
        return true;
    }
}
