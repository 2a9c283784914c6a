/*
 * Runs SMS-code or web-based identity checks for the current user in one of two modes, RZLX_WFCL
 * or RZLX_GHSJ, fixed at construction. startIdentify opens a real-person web page when the stored
 * profile's document type is "A" and otherwise shows a code dialog; startChangePhoneIdentify
 * always shows the dialog. The entered code is posted to the endpoint chosen by rzlx. The reply is
 * parsed as BaseVo: code 0 gives the raw JSON to IdentifyResult.success, and anything else or a
 * transport failure gives a message to IdentifyResult.failure. The listener from setInterUpdate
 * must be in place before the reply arrives or the outcome is dropped.
 */
package com.fentalix.shtp.manager;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.web.WebALiRZActivity;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.vo.BaseVo;
import com.fentalix.shtp.vo.UserInfoVo;
import com.fentalix.shtp.widget.LoadingDialog;
import com.fentalix.shtp.widget.SendAndInputCodeDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * 实名认证
 */
public class IdentifyUserManager {
    private static final String TAG = IdentifyUserManager.class.getSimpleName();
    //认证类型
    public static final String RZLX_WFCL = "1";
    public static final String RZLX_GHSJ = "2";
    public static final String DLLX_SJH = "1";//手机号
    public static final String DLLX_ZJH = "2";//证件号

    private Context context;
    /**
     * Chooses both the SMS business type sent by the dialog and which check endpoint receives the
     * code.
     */
    private String rzlx;
    /**
     * Only the three-argument constructor sets this; it is sent with the change-phone check and is
     * null otherwise.
     */
    private String dllx;
    private IdentifyResult identifyResult;

    /**
     * May be null; both check methods then finish their request without reporting anything.
     */
    public void setInterUpdate(IdentifyResult identifyResult) {
        this.identifyResult = identifyResult;
    }

    /**
     * @param rzlx 认证类型 RZLX_WFCL / RZLX_GHSJ
     */
    public IdentifyUserManager(Context context, String rzlx) {
        this.context = context;
        this.rzlx = rzlx;
        // startIdentify reads userInfo, so a profile must be stored; the three-argument
        // constructor leaves it null and pairs with startChangePhoneIdentify, which never reads
        // it.
        userInfo = UserManager.getInstance().getUserInfo();
    }

    /**
     * @param rzlx 认证类型 RZLX_WFCL / RZLX_GHSJ
     */
    public IdentifyUserManager(Context context, String rzlx, String dllx) {
        this.context = context;
        this.rzlx = rzlx;
        this.dllx = dllx;
    }

    private UserInfoVo userInfo;

    /**
     * 开始认证
     */
    public void startIdentify() {
        //证件类型为A时跳转阿里实人认证
        if ("A".equals(userInfo.getZjlx())) {
            // Parameters for the web page; rzlx is sent as RZLX_WFCL here regardless of the mode
            // this instance was built with.
            Map<String, String> map = new HashMap<>();
            map.put("xm", userInfo.getXm());
            map.put("sjhm", userInfo.getSjhm());
            map.put("sfzh", userInfo.getZjhm());
            map.put("rzlx", RZLX_WFCL);//认证方式

            StringBuilder sb = new StringBuilder(NetworkClient.getURL());//h5的url域名
            sb.append("page/renzheng.jsp");//h5页面路由地址
            // The current millisecond time gives each request a distinct URL.
            sb.append("?date=" + System.currentTimeMillis());
            sb.append("&param=" + NetworkClient.getH5Param(map));
            // The outcome of this web path is not reported through identifyResult by this class.
            WebALiRZActivity.push(context, WebALiRZActivity.class, "实人认证", sb.toString());
        } else {//弹出输入验证码界面
            showInputPwdDialog();
        }
    }

    /**
     * 开始认证
     */
    public void startChangePhoneIdentify() {
        showInputPwdDialog();
    }

    /**
     * 显示输入验证码的dialog
     */
    private void showInputPwdDialog() {
        // Maps mode to the dialog's business type: RZLX_GHSJ gives "5", RZLX_WFCL gives "4", and
        // any other rzlx leaves "".
        String bjlx = "";
        if (RZLX_GHSJ.equals(rzlx)) {
            bjlx = "5";
        } else if (RZLX_WFCL.equals(rzlx)) {
            bjlx = "4";
        }

        SendAndInputCodeDialog dialog = new SendAndInputCodeDialog(context, UserManager.getInstance().getPhone(), bjlx);//短信验证
        dialog.setCancelable(false);
        // The code is sent as soon as the dialog opens; with cancel disabled the user must press
        // yes or no to leave.
        dialog.autoSendOnComeIn(true);

        if (RZLX_GHSJ.equals(rzlx)) {
            // Only the phone-change mode shows a tip, with the current phone number formatted into
            // the string resource.
            dialog.setInputTip(String.format(context.getString(R.string.change_phone_input_code), UserManager.getInstance().getPhone()));
        }

        dialog.setListener(new SendAndInputCodeDialog.OnClickListener() {
            @Override
            public void onClickYes(View view, String yzm) {
                // Dispatches on rzlx; a value matching neither constant makes "yes" do nothing.
                if (RZLX_WFCL.equals(rzlx)) {
                    checkWfclCode(yzm);
                } else if (RZLX_GHSJ.equals(rzlx)) {
                    checkGhsjCode(yzm);
                }
            }

            // Closing with "no" sends nothing and reports nothing to identifyResult.
            @Override
            public void onClickNo(View view) {
            }
        }).show();
    }

    /**
     * 验证码验证
     *
     * @param code 验证码
     */
    private void checkWfclCode(String code) {
        Map<String, String> map = new HashMap<>();
        map.put("code", code);//短信验证码

        // The map is turned into the request body by NetworkClient.getBodyString; this path shows
        // no loading dialog, unlike checkGhsjCode.
        Call<ResponseBody> call = NetworkClient.getAPI().getWfclCode(NetworkClient.getBodyString(map));
        BaseCallCallback baseCallCallback = new BaseCallCallback(context, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String resultData) {
                BaseVo baseVo = new Gson().fromJson(resultData, BaseVo.class);//message错误信息
                if (identifyResult != null) {
                    // Server code 0 means accepted; for example a reply with code 1 sends its msg
                    // text to failure.
                    if (baseVo.getCode() == 0) {
                        identifyResult.success(resultData);
                    } else {
                        identifyResult.failure(baseVo.getMsg());
                    }
                }
            }

            @Override
            public void failure(String message) {
                if (identifyResult != null) {
                    identifyResult.failure(message);
                }
            }
        });
        // Runs asynchronously; identifyResult is reached later from BaseCallCallback's callbacks.
        call.enqueue(baseCallCallback.callCallback);
    }

    /**
     * 验证码验证
     *
     * @param code 验证码
     */
    private void checkGhsjCode(String code) {
        // Closed in both the success and failure callbacks, so every reply path hides the loading
        // dialog before reporting.
        LoadingDialog.show(context, false);//加载动画开始

        Map<String, String> map = new HashMap<>();
        map.put("code", code);//短信验证码
        // Comes from the three-argument constructor; "1" for phone number and "2" for document
        // number per the field comments.
        map.put("dllx", dllx);//类型 1：手机号 2：证件号

        Call<ResponseBody> call = NetworkClient.getAPI().getGhsjCode(NetworkClient.getBodyString(map));
        BaseCallCallback baseCallCallback = new BaseCallCallback(context, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String resultData) {
                LoadingDialog.close();//加载动画结束
                BaseVo baseVo = new Gson().fromJson(resultData, BaseVo.class);//message错误信息

                if (identifyResult != null) {
                    if (baseVo.getCode() == 0) {
                        identifyResult.success(resultData);
                    } else {
                        identifyResult.failure(baseVo.getMsg());
                    }
                }
            }

            @Override
            public void failure(String message) {
                LoadingDialog.close();//加载动画结束

                if (identifyResult != null) {
                    identifyResult.failure(message);
                }
            }
        });
        call.enqueue(baseCallCallback.callCallback);
    }

    /**
     * success receives the raw reply JSON; failure receives the server's msg or the transport
     * error message.
     */
    public interface IdentifyResult {
        void success(String resultData);

        void failure(String message);
    }

}
