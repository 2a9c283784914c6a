/*
 * Handles the forgotten-password flow: the user requests an SMS code for a phone number, then
 * submits a new password together with that code. sendCode validates the phone, starts a 60-second
 * countdown on the button and posts the request, and it resets the button if the request fails.
 * The confirm path checks the phone, the password rules, the repeated password and the code.
 * getPoi then fetches a key and salt into AppSingleton, and updateMm is reached only from getPoi's
 * success once both values are stored. A successful update closes the screen.
 */
package com.fentalix.shtp.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.fentalix.shtp.AppSingleton;
import com.fentalix.shtp.R;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.StringUtil;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.PoiKeyVo;
import com.fentalix.shtp.vo.vo_pst.PoiDataVo_pst;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class NewPasswordActivity extends BaseLoginRegis {
    @Bind(R.id.new_code)
    EditText new_code;
    @Bind(R.id.repeat_code)
    EditText repeat_code;
    @Bind(R.id.phoneEdt)
    EditText phoneEdt;
    @Bind(R.id.sendCodesBut)
    Button sendCodesBut;
    @Bind(R.id.code_edt)
    EditText code_edt;

    @Bind(R.id.new_confirm_bt)
    Button new_confirm_bt;

    /**
     * Holds the countdown from the latest sendCode and stays null until the first send. The
     * failure callback cancels it and resets the button.
     */
    private BaseLoginRegis.TimeCountBut mTimeCount;

    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_new_password);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        initviews();
    }

    /**
     * 初始化 及其他
     */
    private void initviews() {
        initActionById(getWindow().getDecorView());
        setToobar_title("忘记密码");
    }


    @Override
    @OnClick({R.id.sendCodesBut, R.id.new_confirm_bt})
    public void onClick(View v) {
        // super.onClick runs first for every click, and only then are the two bound ids
        // dispatched.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.sendCodesBut:
                sendCode();
                break;
            case R.id.new_confirm_bt:
                sendMessage();
                break;
        }
    }


    /**
     * 发送验证码
     */
    private void sendCode() {
        final String phone = phoneEdt.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Utils.showToast(mContent, "手机号不能为空");
            return;
        } else if (!StringUtil.isInteger(phone) || phone.length() < 11) {
            Utils.showToast(mContent, "手机号有误");
            return;
        }
        final PoiDataVo_pst poiDataVo = new PoiDataVo_pst(phone,
                Utils.getPhoneType(), Utils.getAppVersion(mContent), Utils.getDate());
        // The countdown starts before the request, so the button is locked at once. If the request
        // fails, the callback cancels the timer and calls onFinish to restore the button right
        // away.
        countdown();//短信验证码

        AppSingleton.getInstance().resumeKey();
        final Call<ResponseBody> call = NetworkClient.getAPI().
                sendPwdCode(NetworkClient.getBodyNullToken(poiDataVo));

        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String message) {
                Utils.showToast(mContent, message);
            }

            @Override
            public void failure(String message) {
                Utils.showToast(mContent, message);
                mTimeCount.cancel();//取消倒计时
                mTimeCount.onFinish();
            }
        }).callCallback);

    }


    private void sendMessage() {
        final String phone = phoneEdt.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Utils.showToast(mContent, "手机号不能为空");
            return;
        } else if (!StringUtil.isInteger(phone) || phone.length() < 11) {
            Utils.showToast(mContent, "手机号有误");
            return;
        }

        String newCoed = new_code.getText().toString().trim();
        if (TextUtils.isEmpty(newCoed)) {
            Utils.showToast(mContent, "新密码不能为空");
            return;
        } else if (newCoed.length() < 8 || newCoed.length() > 16) {
            Utils.showToast(mContent, "新密码长度不正确");
            return;
        } else if (StringUtil.isInteger(newCoed)) {
            Utils.showToast(mContent, "新密码不能为纯数字");
            return;
        } else if (StringUtil.isLetter(newCoed)) {
            Utils.showToast(mContent, "新密码不能为纯字母");
            return;
        }

        // The confirmed copy is what gets sent; once the equality check passes it matches newCoed.
        final String password = repeat_code.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            Utils.showToast(mContent, "请确认新密码");
            return;
        } else if (!newCoed.equals(password)) {
            Utils.showToast(mContent, "确认密码不一致");
            return;
         }

        final String code = code_edt.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Utils.showToast(mContent, "验证码不能为空");
            return;
        }

        getPoi(phone,password,code);

    }

    private void getPoi(final String phone,final String password,final String code){
        // Loading is closed on a transport failure or when the key or salt is empty. On success it
        // stays up, and updateMm shows it again and closes it in its own callbacks.
        showLoading();

        AppSingleton.getInstance().resumeKey();
        PoiDataVo_pst poiDataVo = new PoiDataVo_pst(phone,Utils.getPhoneType(),
                Utils.getAppVersion(mContent),Utils.getDate());

        // A fresh PoiDataVo_pst is built with the same fields as in sendCode: phone, device type,
        // app version and date.
        Call<ResponseBody> call = NetworkClient.getAPI().getPoiAndroid(NetworkClient.getBodyString(poiDataVo));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String message) {
                // the response carries key and salt, so its body is not logged
                Log.d(getSimpleName(), "responseJSON");
                PoiKeyVo poiKeyVo = new Gson().fromJson(message, PoiKeyVo.class);
                // Only code 0 with a non-empty key and salt goes on. Both values are stored in
                // AppSingleton before updateMm is called.
                if (poiKeyVo.getCode() == 0) {
                    if (!TextUtils.isEmpty(poiKeyVo.getKey()) && !TextUtils.isEmpty(poiKeyVo.getSalt())) {
                        AppSingleton.getInstance().setKey(poiKeyVo.getKey());
                        AppSingleton.getInstance().setSalt(poiKeyVo.getSalt());
                        updateMm(phone,password,code);
                    } else {
                        closeLoading();
                        Utils.showToast(mContent, "提交失败,请重试");
                    }
                }
            }

            @Override
            public void failure(String message) {
                Utils.showToast(mContent,message);
                closeLoading();
            }
        }).callCallback);

    }

    //=============================验证码================================
    //发送验证码倒计时

    /**
     * 倒计时
     */
    private void countdown() {
        sendCodesBut.setText("倒计时60s");
        mTimeCount = new TimeCountBut(60000, 1000, sendCodesBut);
        mTimeCount.start();
    }

    //===============================修改密码================================

    /**
     * 修改密码申请
     */
    private void updateMm(String phone,String password,String code) {
        Map<String, String> maps = new HashMap<String, String>();
        // username carries the phone number, password carries the confirmed new password, and code
        // carries the SMS code.
        maps.put("username",phone);
        maps.put("password",password);
        maps.put("code",code);
        showLoading();
        // The confirm button stays disabled for the whole request. It is enabled again only on
        // failure, because success finishes the activity.
        new_confirm_bt.setEnabled(false);
        Call<ResponseBody> call = NetworkClient.getAPI().updatePwd(NetworkClient.getBodyNullToken(maps));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String message) {
                closeLoading();
                Utils.showToast(mContent,"新密码设置成功");
                finish();
            }

            @Override
            public void failure(String message) {
                closeLoading();
                Utils.showToast(mContent,message);
                new_confirm_bt.setEnabled(true);
            }
        }).callCallback);
    }


}
