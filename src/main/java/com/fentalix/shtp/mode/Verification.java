/*
 * Performs two asynchronous requests keyed on the current user's phone number from UserManager.
 * One fetches an image captcha, returned as base64 and decoded to a Bitmap. The other submits a
 * typed code for checking. Each builds a small field map, turns it into a body with
 * NetworkClient.getBodyString, and enqueues it through a BaseCallCallback built on the stored
 * context. Results come back through a one-method callback interface, with null or false standing
 * for failure.
 */
package com.fentalix.shtp.mode;

import android.content.Context;
import android.graphics.Bitmap;

import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.ImageUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Verification {
    /**
     * Used only to build the BaseCallCallback for each request.
     */
    private Context mContext;

    public Verification(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 获取验证码
     *
     * @param interVerification 回调
     */
    public void getVerification(InterVerification interVerification) {
        String sjhm = UserManager.getInstance().getPhone();
        Map<String, String> map = new HashMap<>();
        map.put("sjhm", sjhm);
        NetworkClient.getAPI().getYzm(NetworkClient.getBodyString(map)).enqueue(
                new BaseCallCallback(mContext, new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String json) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // A response without a "yzm" key throws JSONException, which is caught
                            // below and reported as a null bitmap.
                            String yzm = jsonObject.getString("yzm");
                            if (yzm != null) {
                                // The base64 text is decoded by ImageUtil, and the resulting
                                // Bitmap is passed straight to the caller.
                                Bitmap bitmap = ImageUtil.base64ToBitmap(yzm);
                                interVerification.onVerification(bitmap);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Failure is reported as a null bitmap, the same signal failure()
                            // sends.
                            interVerification.onVerification(null);
                        }
                    }

                    @Override
                    public void failure(String json) {
                        interVerification.onVerification(null);
                    }
                }).callCallback);
    }

    /**
     * 上传验证码进行校验
     *
     * @param yzm       验证码
     * @param interUpVec 回调
     */
    public void upVerification(String yzm, InterUpVec interUpVec) {
        String sjhm = UserManager.getInstance().getPhone();
        Map<String, String> map = new HashMap<>();
        map.put("sjhm", sjhm);
        // The typed code is sent with the same phone number the captcha was fetched for.
        map.put("yzm", yzm);
        NetworkClient.getAPI().jyYzm(NetworkClient.getBodyString(map)).enqueue(
                new BaseCallCallback(mContext, new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String json) {
                        // The response body is ignored, so any call routed to success counts as a
                        // passed check.
                        interUpVec.onUpVec(true);
                    }

                    @Override
                    public void failure(String json) {
                        interUpVec.onUpVec(false);
                    }
                }).callCallback);
    }

    /**
     * 上传验证码的回调
     */
    public interface InterUpVec {
        /**
         * Receives true when the check request took the success path and false otherwise.
         */
        void onUpVec(boolean isYes);
    }

    /**
     * 获取验证码的回调
     */
    public interface InterVerification {
        /**
         * Receives null when the request fails or the JSON cannot be parsed.
         */
        void onVerification(Bitmap bitmap);
    }
}
