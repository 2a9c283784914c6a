/*
 * Drives the sign-up screen: the user enters a phone number, a password twice and an SMS code, and
 * must tick the agreement box. The send-code button checks the number, starts a 60-second
 * countdown on the button and posts the number with the device type and SDK version. A non-zero
 * response code or a failure stops the countdown so the button can be pressed again. Confirm runs
 * its field checks in a fixed order and stops at the first failure with a toast. Only after every
 * check passes does it show a loading indicator and post the sign-up data, closing the screen when
 * the server returns code 0.
 */
package com.fentalix.shtp.activity.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.BaseCodeTimerActivity;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.Constant;
import com.fentalix.shtp.util.DateUtil;
import com.fentalix.shtp.util.StringUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.BaseVo;
import com.fentalix.shtp.vo.vo_pst.SignUoVo_pst;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseCodeTimerActivity {
    private static final String TAG = "RegisterActivity";
    private EditText phoneEdt;
    private EditText passwordEdt;
    private EditText password2Edt;
    private EditText codesEdt;
    private Button sendCodesBut;
    private Button registerConfirmBt;
    private Button registerCancelBt;
    private CheckBox checkBox;
    private TextView checkBoxTxt;
    /**
     * Null until the first countdown() call, and replaced by a new timer on each send. The request
     * callbacks dereference it, which works because sendCode only sends after countdown() has
     * assigned it.
     */
    private TimeCountBut mTimeCount;

    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        initViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setToobar_title("注册");
        // Puts the constant key and salt on the UserManager singleton each time this screen
        // initialises, so later readers of UserManager see these values.
        UserManager.getInstance().setKey(Constant.Key);
        UserManager.getInstance().setSalt(Constant.Salt);
    }

    private void initViews() {
        phoneEdt = findViewById(R.id.phone_edt);
        passwordEdt = findViewById(R.id.password_edt);
        password2Edt = findViewById(R.id.password_2_edt);
        codesEdt = findViewById(R.id.codes_edt);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        checkBoxTxt = (TextView) findViewById(R.id.checkBox_txt);
        checkBoxTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the agreement label opens NoticeActivity, passing "register" and an
                // empty string.
                NoticeActivity.push(mContent, NoticeActivity.class, "register", "");
            }
        });
        sendCodesBut = findViewById(R.id.send_codes_but);
        sendCodesBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        registerConfirmBt = findViewById(R.id.register_confirm_bt);
        registerConfirmBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        registerCancelBt = findViewById(R.id.register_cancel_bt);
        registerCancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void sendCode() {
        String phoneNum = phoneEdt.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            Utils.showToast(mContent, getString(R.string.phone_cannot_empty));
            return;
        }
        // Accepts only a string that StringUtil.isInteger treats as digits and that has at least
        // 11 characters. For example, a 10-digit "1380013800" falls to the error toast below,
        // while 11 or more digits pass.
        if (StringUtil.isInteger(phoneNum) && phoneNum.length() >= 11) {
            // The countdown starts before the request goes out, so the button changes at once;
            // both callbacks undo it if sending fails.
            countdown();
            Map<String, String> map = new HashMap<>();
            map.put("phoneNum", phoneNum);
            map.put("phoneType", Utils.getPhoneType());
            map.put("version", Utils.getPhoneVersionSdk());
            NetworkClient.getAPI().sendSmsCode(NetworkClient.getBodyNullTokenConstKey(map)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                @Override
                public void success(String result) {
                    BaseVo baseVo = new Gson().fromJson(result, BaseVo.class);
                    // Code 0 means the SMS was sent; any other code shows the server's msg and
                    // resets the button.
                    if (baseVo.getCode() == 0) {
                        Utils.showToast(mContent, "验证码已发送");
                    } else {
                        Utils.showToast(mContent, baseVo.getMsg());
                        mTimeCount.cancel();
                        // Calls the finish handling directly after cancel so the button leaves its
                        // counting state now, not after the full 60 seconds.
                        mTimeCount.onFinish();
                    }

                }

                @Override
                public void failure(String error) {
                    Utils.showToast(mContent, error);
                    mTimeCount.cancel();
                    mTimeCount.onFinish();
                }


            }).callCallback_const);
        } else {
            Utils.showToast(mContent, getString(R.string.phone_num_error));
        }
    }

    private void countdown() {
        sendCodesBut.setText(getString(R.string.count_down_60));
        // 60000 ms total in 1000 ms steps gives 60 ticks, matching the count_down_60 text set just
        // above.
        mTimeCount = new TimeCountBut(60000, 1000, sendCodesBut);
        mTimeCount.start();
    }

    /**
     * Checks run in order: phone, password rules, confirmation, agreement box, SMS code. Each
     * failure shows one toast and returns, so one tap never shows more than one message.
     */
    private void confirm() {
        //校验手机号
        String phoneNum = phoneEdt.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            Utils.showToast(mContent, getString(R.string.phone_cannot_empty));
            return;
        }
        if (!StringUtil.isInteger(phoneNum) || phoneNum.length() < 11) {
            Utils.showToast(mContent, getString(R.string.phone_num_error));
            return;
        }
        //校验密码
        String pwd = passwordEdt.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            Utils.showToast(mContent, getString(R.string.pwd_cannot_empty));
            return;
        }
        // Length must be 8 to 16 characters inclusive, after trimming; 7 or 17 characters are
        // rejected.
        if (pwd.length() < 8 || pwd.length() > 16) {
            Utils.showToast(mContent, getString(R.string.pwd_num_limit));
            return;
        }
        // Together with the next check, this rejects passwords made only of digits or only of
        // letters; "abcd1234" passes both.
        if (StringUtil.isInteger(pwd)) {
            Utils.showToast(mContent, getString(R.string.pwd_cannot_digit));
            return;
        }
        if (StringUtil.isLetter(pwd)) {
            Utils.showToast(mContent, getString(R.string.pwd_cannot_abc));
            return;
        }

        String pwd2 = password2Edt.getText().toString().trim();
        if (TextUtils.isEmpty(pwd2)) {
            Utils.showToast(mContent, getString(R.string.confirm_pwd_cannot_empty));
            return;
        }
        if (!pwd.equals(pwd2)) {
            Utils.showToast(mContent, getString(R.string.confirm_pwd_not_same));
            return;
        }
        if (!checkBox.isChecked()) {
            Utils.showToast(mContent, getString(R.string.agree_register_notice));
            return;
        }
        String smsCode = codesEdt.getText().toString().trim();
        if (TextUtils.isEmpty(smsCode)) {
            Utils.showToast(mContent, getString(R.string.code_cannot_empty));
            return;
        }
        // Both callbacks close the loading indicator, including the path where the JSON cannot be
        // parsed.
        showLoading();
        // pwd2 is sent, which equals pwd because of the equality check above; DateUtil.getDate()
        // supplies the date field.
        SignUoVo_pst signUoVo_pst = new SignUoVo_pst(phoneNum, pwd2, smsCode, DateUtil.getDate());
        NetworkClient.getAPI().signUp(NetworkClient.getBodyNullTokenConstKey(signUoVo_pst)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                closeLoading();
                try {
                    // A response without "code" throws JSONException. That case is only printed,
                    // so no toast appears and the screen stays open.
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        Utils.showToast(mContent, getString(R.string.register_success));
                        // The screen closes only on code 0; on any other code it stays open with
                        // the entered values kept.
                        finish();
                    } else {
                        String msg = jsonObject.getString("msg");
                        Utils.showToast(mContent, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(String error) {
                closeLoading();
                Utils.showToast(mContent, error);
            }
        }).callCallback_const);

    }

}
