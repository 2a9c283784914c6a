/*
 * Turns Retrofit responses into calls on a caller-supplied InterfaceCall through three
 * Callback<ResponseBody> fields, the type Call.enqueue takes, which share one Context and one
 * InterfaceCall. callCallback and callCallback_const read the body as text, decrypt it with Des3
 * (using the logged-in user's key and salt, or fixed constants), parse the JSON and branch on its
 * integer code. On code -1 they clear the user and open LoginActivity instead of reporting back.
 * callCallback_kcyp skips decryption and branches on restate.
 */
package com.fentalix.shtp.network;

import android.content.Context;

import com.fentalix.shtp.MyApplication;
import com.fentalix.shtp.activity.login.LoginActivity;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.des.Des3;
import com.fentalix.shtp.util.Constant;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.Utils;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseCallCallback {
    private  Context            mContent;
    /**
     * This field is public and read when the response arrives, so replacing it after construction
     * redirects later responses. If success itself throws, the surrounding catch also calls
     * failure("").
     */
    public  InterfaceCall       interCallback;

    public BaseCallCallback(Context content, InterfaceCall interCallback) {
        this.mContent = content;
        this.interCallback = interCallback;
    }

    public Callback<ResponseBody> callCallback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            try {
                int code = response.code();
                // Only exactly 200 is parsed; other 2xx codes such as 204 go to failure like
                // errors do.
                if (code == 200) {
                    String res = getResponseJSON(response); //des3之后 的data中的数据
                    Log.d("http", "===res:" + res);
                    // The key and salt are fetched from UserManager at response time, not when the
                    // request was sent.
                    res = Des3.decode(res, UserManager.getInstance().getKey(), UserManager.getInstance().getSalt());
                    Log.i("http", "===res:" + res);
                    JSONObject jsonObject = new JSONObject(res);
                    // getInt throws when code is missing or not numeric, which lands in the catch
                    // and reports failure with an empty message.
                    int in = jsonObject.getInt("code");
                    if (in == 0){
                        interCallback.success(res);
                    } else if (in == -1){
                        Utils.showToast(mContent, "用户失效，请重新登录。");
                        MyApplication.getInstance().clearUserInfoExitAppToLogin();
                        LoginActivity.push(mContent, LoginActivity.class);
                    } else if (in == 1){
                        String msg = jsonObject.getString("msg");
                        interCallback.failure(msg);
                    } else {
                        interCallback.success(res);
                    }
                } else {
                    // The HTTP status is appended, so a 500 reaches failure as 请求异常500.
                    interCallback.failure("请求异常" + code);
                    Log.i("http", "===res:" + response.raw());
                }
            } catch (Exception e) {
                e.printStackTrace();
                interCallback.failure("");
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // Every transport error, such as no connection or a timeout, yields the same fixed
            // text, and the Throwable is dropped.
            interCallback.failure("网络错误异常");
        }
    };

    // 使用固定密钥解密
    public Callback<ResponseBody> callCallback_const = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            try {
                int code = response.code();
                if (code == 200) {
                    String res = getResponseJSON(response); //des3之后 的data中的数据
                    Log.d("http", "===res:" + res);
                    res = Des3.decode(res, Constant.Key, Constant.Salt);
                    Log.i("http", "===res:" + res);
                    JSONObject jsonObject = new JSONObject(res);
                    int in = jsonObject.getInt("code");
                    if (in == -1){
                        Utils.showToast(mContent, "用户失效，请重新登录。");
                        MyApplication.getInstance().clearUserInfoExitAppToLogin();
                        LoginActivity.push(mContent, LoginActivity.class);
                    } else {
                        interCallback.success(res);
                    }
                } else {
                    interCallback.failure("请求异常");
                }
            } catch (Exception e) {
                e.printStackTrace();
                interCallback.failure("");
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            interCallback.failure("网络错误异常");
        }
    };

    // 返回内容不加密，按 restate 判断结果
    public Callback<ResponseBody> callCallback_kcyp = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            try {
                int code = response.code();
                if (code == 200) {
                    String res = getResponseJSON(response);
                    JSONObject jsonObject = new JSONObject(res);
                    // getString also returns the text of a numeric restate, so both 1 and "1"
                    // pass; a non-numeric value makes parseInt throw and ends in failure("").
                    String restate = jsonObject.getString("restate");
                    if (Integer.parseInt(restate) == 1) {
                        interCallback.success(res);
                    } else {
                        interCallback.failure(res);
                    }
                } else {
                    // This builds a body in the same restate/redes shape the server returns, so
                    // failure handlers can parse non-200 results the same way; onFailure below
                    // still sends plain text.
                    JSONObject object = new JSONObject();
                    object.put("restate","0");
                    object.put("redes","请求异常");
                    String s = object.toString();
                    interCallback.failure(s);
                }
            } catch (Exception e) {
                e.printStackTrace();
                interCallback.failure("");
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            interCallback.failure("网络错误异常");
        }
    };

    /**
     * Returns an empty string when the body is null or cannot be read, and in callCallback_kcyp
     * that empty string fails JSON parsing and ends in failure(""). string() reads the whole body
     * and closes it, so it works only once per response.
     */
    private String getResponseJSON(Response<ResponseBody> response){
        String strResult = "";
        try {
            ResponseBody body = response.body();
            strResult = body.string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strResult;
    }

    /**
     * success receives the whole JSON text (decrypted for the first two callbacks), not just a
     * data field. failure receives a short message, an empty string after an exception, or raw
     * JSON text from callCallback_kcyp.
     */
    public interface InterfaceCall{
        /**
         * @param data 返回的数据
         */
        void success(String data);
        void failure(String msg);
    }
}
