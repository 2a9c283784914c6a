/*
 * Lets a user reset a forgotten password in two steps: request a verification code for a phone
 * number, then submit the phone, a new password and that code. The send-code button checks the
 * phone, starts a 60-second countdown on itself and posts the request; if the request fails, the
 * countdown stops early. The confirm button runs each field check in a fixed order and stops at
 * the first one that fails, with a toast. Only when all pass does it call updatePwd, which
 * disables the button while the request is in flight and closes the screen when the server answers
 * with code 0.
 */
package com.fentalix.shtp.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fentalix.shtp.AppSingleton;
import com.fentalix.shtp.R;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.ui.BaseCodeTimerActivity;
import com.fentalix.shtp.util.DateUtil;
import com.fentalix.shtp.util.StringUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.vo_pst.PoiDataVo_pst;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 忘记密码界面
 */
public class ForgetPwdActivity extends BaseCodeTimerActivity {

    private static final String TAG = "ForgetPwdActivity";

    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_forget_pwd);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        initActionById(getWindow().getDecorView());
        setToobar_title("忘记密码");

        initViews();
    }

    private EditText phoneEdt;
    /**
     * new_code and repeat_code hold the new password and its repeat; the verification code the
     * server sent is typed into code_edt.
     */
    private EditText new_code;
    private EditText repeat_code;
    private EditText code_edt;
    private Button sendCodesBut;//获取验证码按钮
    private Button new_confirm_bt;//确定按钮

    private void initViews() {

        phoneEdt = (EditText) findViewById(R.id.phoneEdt);
        new_code = (EditText) findViewById(R.id.new_code);
        repeat_code = (EditText) findViewById(R.id.repeat_code);
        code_edt = (EditText) findViewById(R.id.code_edt);

        sendCodesBut = (Button) findViewById(R.id.sendCodesBut);
        sendCodesBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCode();
            }
        });

        new_confirm_bt = (Button) findViewById(R.id.new_confirm_bt);
        new_confirm_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });

    }

    /**
     * 获取验证码请求网络
     */
    private void sendCode() {
        String phone = phoneEdt.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Utils.showToast(mContent, getString(R.string.phone_cannot_empty));
            return;
        }
        // The phone must pass StringUtil.isInteger and have at least 11 characters, so a
        // 10-character entry is rejected while a 12-character one still passes this check.
        if (!StringUtil.isInteger(phone) || phone.length() < 11) {
            Utils.showToast(mContent, getString(R.string.phone_num_error));
            return;
        }

        // The countdown starts before the request is enqueued, so the button changes at once; the
        // failure callback below undoes it.
        PoiDataVo_pst poiDataVo_pst = new PoiDataVo_pst(phone, Utils.getPhoneType(), Utils.getVersion(mContent), DateUtil.getDate());
        //倒计时
        countdown();

        AppSingleton.getInstance().resumeKey();
        Call<ResponseBody> responseBodyCall = NetworkClient.getAPI().sendPwdCode(NetworkClient.getBodyNullToken(poiDataVo_pst));
        responseBodyCall.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String message) {
                Utils.getMsgShow(mContent, message);
            }

            @Override
            public void failure(String message) {
                Utils.showToast(mContent, message);
                // Cancelling alone would leave the button showing a partial count, so onFinish is
                // called directly to run the end-of-countdown step now instead of after the full
                // 60 seconds.
                mTimeCount.cancel();
                mTimeCount.onFinish();
            }
        }).callCallback);
    }

    /**
     * Shared by countdown and the send-code failure callback; it is assigned in countdown, which
     * always runs before the request that can reach that callback is enqueued.
     */
    private TimeCountBut mTimeCount;

    /**
     * 倒计时，每一秒
     */
    private void countdown() {

        sendCodesBut.setText(getString(R.string.count_down_60));
        // 60 * 1000 gives a 60000 ms total with a 1000 ms step, about 60 ticks; each call builds a
        // new timer and replaces this reference, so the failure handler stops only the newest one.
        mTimeCount = new TimeCountBut(60 * 1000, 1000, sendCodesBut);
        mTimeCount.start();
    }

    /**
     * 发送 忘记密码
     */
    private void sendMessage() {

        String phone = phoneEdt.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Utils.showToast(mContent, getString(R.string.phone_cannot_empty));
            return;
        }
        if (!StringUtil.isInteger(phone) || phone.length() < 11) {
            Utils.showToast(mContent, getString(R.string.phone_num_error));
            return;
        }

        String newCoed = new_code.getText().toString().trim();
        if (TextUtils.isEmpty(newCoed)) {
            Utils.showToast(mContent, getString(R.string.new_pwd_cannot_empty));
            return;
        }
        // Length is counted after trimming: a 7-character password is rejected, 8 and 16 are
        // accepted, 17 is rejected.
        if (newCoed.length() < 8 || newCoed.length() > 16) {
            Utils.showToast(mContent, getString(R.string.new_pwd_num_limit));
            return;
        }
        // These two checks reject a password that StringUtil.isInteger or StringUtil.isLetter
        // accepts, so it must mix character kinds to get through.
        if (StringUtil.isInteger(newCoed)) {
            Utils.showToast(mContent, getString(R.string.new_pwd_cannot_digit));
            return;
        }
        if (StringUtil.isLetter(newCoed)) {
            Utils.showToast(mContent, getString(R.string.new_pwd_cannot_abc));
            return;
        }

        String password = repeat_code.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            Utils.showToast(mContent, getString(R.string.confirm_pwd_cannot_empty));
            return;
        }
        // Compared with equals after both are trimmed, so surrounding spaces never cause a
        // mismatch but any inner difference does.
        if (!newCoed.equals(password)) {
            Utils.showToast(mContent, getString(R.string.confirm_pwd_not_same));
            return;
        }

        String code = code_edt.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Utils.showToast(mContent, getString(R.string.code_cannot_empty));
            return;
        }

        // The repeat field's value is sent as the password; at this point it is known to equal the
        // new-password field.
        updatePwd(phone, password, code);

    }

    private void updatePwd(final String phone, String password, String code) {

        // Disabling the button stops repeat submits while the request runs; every path except code
        // 0 turns it back on, and code 0 closes the screen instead.
        new_confirm_bt.setEnabled(false);
        showLoading();

        Map<String,Object> param = new HashMap<>();
        param.put("username", phone);
        param.put("password", password);
        param.put("code", code);

        Call<ResponseBody> body = NetworkClient.getAPI().updatePwd(NetworkClient.getBodyNullTokenConstKey(param));
        body.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String message) {
                closeLoading();
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // The body is read as JSON with an int "code"; 0 means success, and any other
                    // value shows the server's "msg" text.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        Utils.showToast(mContent, getString(R.string.new_pwd_success));
                        ForgetPwdActivity.this.finish();
                    } else {
                        String failMsg = jsonObject.getString("msg");
                        Utils.showToast(mContent, failMsg);
                        new_confirm_bt.setEnabled(true);
                    }
                } catch (JSONException e) {
                    // A body that is not the expected JSON shows no toast, but the button is
                    // re-enabled so the user can try again.
                    e.printStackTrace();
                    new_confirm_bt.setEnabled(true);
                }
            }

            @Override
            public void failure(String message) {
                closeLoading();
                Utils.showToast(mContent, message);
                new_confirm_bt.setEnabled(true);
            }
        }).callCallback_const);
    }

}
