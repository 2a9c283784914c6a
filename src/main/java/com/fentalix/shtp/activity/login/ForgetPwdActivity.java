/*
 * Resets a forgotten password in two steps: requesting an SMS code for a phone number, then
 * submitting the phone, a new password and that code. sendCode checks the number, starts a
 * 60-second button countdown and posts the request; a refused or failed request stops the
 * countdown early. sendMessage runs the field checks in a fixed order and hands valid input to
 * updatePwd. updatePwd keeps the confirm button disabled and the loading overlay shown until the
 * server answers, and closes the screen on success.
 */
package com.fentalix.shtp.activity.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.BaseCodeTimerActivity;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.StringUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.BaseVo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends BaseCodeTimerActivity {

    private EditText phoneEdt, new_code, repeat_code,code_edt;
    private Button sendCodesBut,new_confirm_bt;
    /**
     * Created fresh by each countdown call; the sendCode callbacks can use it because countdown
     * runs before the request is queued.
     */
    private TimeCountBut mTimeCount;

    @Override
    public int getLayoutId() {
        return R.layout.activity_forget_pwd;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setToobar_title("忘记密码");
    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());

        initViews();

    }

    private static final String TAG = "ForgetPwdActivity";

    private void initViews() {
        phoneEdt = findViewById(R.id.phoneEdt);
        new_code = findViewById(R.id.new_code);
        repeat_code = findViewById(R.id.repeat_code);
        code_edt = findViewById(R.id.code_edt);
        sendCodesBut = findViewById(R.id.sendCodesBut);
        sendCodesBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        new_confirm_bt = findViewById(R.id.new_confirm_bt);
        new_confirm_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }

    private void sendCode() {
        String phoneNum = phoneEdt.getText().toString().trim();

        if (TextUtils.isEmpty(phoneNum)) {
            Utils.showToast(mContent, getString(R.string.phone_cannot_empty));
            return;
        }
        // A number must be all digits per StringUtil.isInteger and at least 11 characters long;
        // 1380013800, with 10 digits, is rejected.
        if (!StringUtil.isInteger(phoneNum) || phoneNum.length() < 11) {
            Utils.showToast(mContent, getString(R.string.phone_num_error));
            return;
        }

        // The countdown starts as soon as input passes, before any reply, so the button shows the
        // 60 s label at once.
        countdown();

        Map<String, String> params = new HashMap<>();
        params.put("phoneNum", phoneNum);
        params.put("phoneType", Utils.getPhoneType());
        params.put("version", Utils.getPhoneVersionSdk());

        NetworkClient.getAPI().sendPwdCode(NetworkClient.getBodyNullTokenConstKey(params))
                .enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {

            @Override
            public void success(String result) {
                Gson gson = new Gson();
                BaseVo vo = gson.fromJson(result, BaseVo.class);
                // A code of 0 means the server accepted the request; any other code shows its msg
                // and ends the countdown early so a new code can be requested.
                if (vo.getCode() == 0) {
                    Utils.showToast(mContent, "验证码已发送");
                } else {
                    Utils.showToast(mContent, vo.getMsg());
                    // cancel stops further ticks, and calling onFinish directly runs the
                    // end-of-countdown step at once, as if the 60 s had passed.
                    mTimeCount.cancel();
                    mTimeCount.onFinish();
                }
            }

            @Override
            public void failure(String failure) {
                Utils.showToast(mContent, failure);
                mTimeCount.cancel();
                mTimeCount.onFinish();
            }
        }).callCallback_const);
    }

    private void countdown() {
        sendCodesBut.setText(getString(R.string.count_down_60));
        // 60000 ms in total with 1000 ms steps gives one tick per second on sendCodesBut.
        mTimeCount = new TimeCountBut(60000, 1000, sendCodesBut);
        mTimeCount.start();
    }

    private void sendMessage() {
        String phoneNum = phoneEdt.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            Utils.showToast(mContent, getString(R.string.phone_cannot_empty));
            return;
        }
        if (!StringUtil.isInteger(phoneNum) || phoneNum.length() < 11) {
            Utils.showToast(mContent, getString(R.string.phone_num_error));
            return;
        }

        String new_code_str = new_code.getText().toString().trim();
        if (TextUtils.isEmpty(new_code_str)) {
            Utils.showToast(mContent, getString(R.string.new_pwd_cannot_empty));
            return;
        }
        // Length must be 8 to 16 after trimming: 7 characters fails, 16 passes, 17 fails.
        if (new_code_str.length() < 8 || new_code_str.length() > 16) {
            Utils.showToast(mContent, getString(R.string.new_pwd_num_limit));
            return;
        }
        // A password that StringUtil.isInteger or StringUtil.isLetter accepts is refused; 12345678
        // passes the length check but fails here.
        if (StringUtil.isInteger(new_code_str)) {
            Utils.showToast(mContent, getString(R.string.new_pwd_cannot_digit));
            return;
        }
        if (StringUtil.isLetter(new_code_str)) {
            Utils.showToast(mContent, getString(R.string.new_pwd_cannot_abc));
            return;
        }

        String repeat_code_str = repeat_code.getText().toString().trim();
        if (TextUtils.isEmpty(repeat_code_str)) {
            Utils.showToast(mContent, getString(R.string.confirm_pwd_cannot_empty));
            return;
        }
        // Exact match is required, and the repeat text compared here is the one updatePwd sends.
        if (!new_code_str.equals(repeat_code_str)) {
            Utils.showToast(mContent, getString(R.string.confirm_pwd_not_same));
            return;
        }

        String code_str = code_edt.getText().toString().trim();
        if (TextUtils.isEmpty(code_str)) {
            Utils.showToast(mContent, getString(R.string.code_cannot_empty));
            return;
        }


        // repeat_code_str equals new_code_str at this point, so either would send the same
        // password.
        updatePwd(phoneNum, repeat_code_str, code_str);
    }

    private void updatePwd(String username, String password, String code) {
        // Disabled until a reply arrives; every non-success path below enables it again, while
        // success closes the screen.
        new_confirm_bt.setEnabled(false);
        showLoading();

        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("code", code);
        NetworkClient.getAPI().updatePwd(NetworkClient.getBodyNullTokenConstKey(params))
                .enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                closeLoading();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt throws JSONException when "code" is absent, which the catch below
                    // logs before re-enabling the button.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        Utils.showToast(mContent, getString(R.string.new_pwd_success));
                        finish();
                    } else {
                        // getString also throws when msg is missing, which lands in the same
                        // catch.
                        String msg = jsonObject.getString("msg");
                        Utils.showToast(mContent, msg);
                        new_confirm_bt.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    new_confirm_bt.setEnabled(true);
                }
            }

            @Override
            public void failure(String failure) {
                // On a network or callback failure, hides loading, shows the message and lets the
                // user retry.
                closeLoading();
                Utils.showToast(mContent, failure);
                new_confirm_bt.setEnabled(true);
            }
        }).callCallback_const);

    }
}
