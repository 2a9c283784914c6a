/*
 * Verifies the user before a contact change, in one of two modes chosen by key_bundle_flags: tag_1
 * for a vehicle and tag_2 for a driver's license, each parsing key_json into the matching bean.
 * The user types a number and the login password, then requests an SMS code; the 60-second
 * countdown starts, and a reply with code 0 sets isSendNumCode and locks both fields. Confirm
 * sends number, password and code to the mode's check endpoint. Code 0 opens
 * ChangeContactInfoActivity with the same tag and JSON and finishes; a request failure unlocks the
 * fields and clears the code.
 */
package com.fentalix.shtp.activity.home;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.BaseCodeTimerActivity;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.AllCapTransformationMethod;
import com.fentalix.shtp.util.StringUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.BaseVo;
import com.fentalix.shtp.vo.DriContactVo;
import com.fentalix.shtp.vo.VehContactVo;

import java.util.HashMap;
import java.util.Map;

/**
 * Description:更改联系方式-信息校验
 */

public class ChangeContactCheckActivity extends BaseCodeTimerActivity {
    private static final String TAG = "ChangeContactCheckActivity";
    // 标记
    public static final String tag_1 = "vehicle_change";//机动车
    /**
     * Compared against key_bundle_flags throughout. Each tag is also passed to
     * ChangeContactInfoActivity so the next screen keeps the same mode.
     */
    public static final String tag_2 = "driver_license_change";//驾驶证

    private VehContactVo.VehCotBean vehCotBean;
    private DriContactVo.DriCotBean driverInfo;

    private TextView nameTv;
    private EditText numberEdt;
    private EditText loginPwdEdt;
    private EditText codeEdt;
    private Button sendCodeBtn;
    private Button checkInfoBtn;
    /**
     * Set true only when the code request returns code 0, and nothing in this class sets it back
     * to false. checkChangeInfo refuses to submit until it is true.
     */
    private boolean isSendNumCode = false;
    private TimeCountBut mTimeCount;

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        initViews();
    }

    @Override
    public void initData(Bundle _bundle) {
        // With a flag matching neither tag, both beans stay null and the confirm step calls
        // neither check method.
        if (tag_1.equals(key_bundle_flags)) {
            vehCotBean = new Gson().fromJson(key_json, VehContactVo.VehCotBean.class);
            // An empty hphm or hpzlms only skips the title; vehCotBean is still assigned and is
            // used later by checkJdcLxfsbg.
            if (TextUtils.isEmpty(vehCotBean.getHphm()) || TextUtils.isEmpty(vehCotBean.getHpzlms())) {
                return;
            }
            setToobar_title(vehCotBean.getHphm() + "(" + vehCotBean.getHpzlms() + ")信息校验");
        } else if (tag_2.equals(key_bundle_flags)) {
            setToobar_title("驾驶证信息校验");
            driverInfo = new Gson().fromJson(key_json, DriContactVo.DriCotBean.class);
        }
    }

    private void initViews() {
        nameTv = (TextView) findViewById(R.id.name);
        numberEdt = (EditText) findViewById(R.id.number);
        numberEdt.setTransformationMethod(new AllCapTransformationMethod());
        if (tag_1.equals(key_bundle_flags)) {
            nameTv.setText(getString(R.string.engine_num2));
            numberEdt.setHint(getString(R.string.input_engine_last_num));
            // Caps the length at 6 characters in vehicle mode and 12 in driver mode.
            numberEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        } else if (tag_2.equals(key_bundle_flags)) {
            nameTv.setText(getString(R.string.file_num));
            numberEdt.setHint(getString(R.string.input_file_num));
            numberEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        }
        loginPwdEdt = (EditText) findViewById(R.id.login_pwd);
        codeEdt = (EditText) findViewById(R.id.code_edt);
        sendCodeBtn = (Button) findViewById(R.id.send_code_btn);
        sendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkInfoBeforeSend();
            }
        });
        checkInfoBtn = (Button) findViewById(R.id.confirm_btn);
        checkInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkChangeInfo();
            }
        });
    }

    // 发送验证码前信息校验
    private void checkInfoBeforeSend() {
        // Both the number, after StringUtil.exChange, and the password must be non-empty before a
        // code is requested. The empty-number toast depends on the mode, and neither the countdown
        // nor the request starts when a check fails.
        if (TextUtils.isEmpty(StringUtil.exChange(numberEdt.getText().toString().trim()))) {
            if (tag_1.equals(key_bundle_flags)) {
                Utils.showToast(mContent, getString(R.string.engine_cannot_empty));
            } else if (tag_2.equals(key_bundle_flags)) {
                Utils.showToast(mContent, getString(R.string.file_num_cannot_empty));
            }
            return;
        }
        if (TextUtils.isEmpty(loginPwdEdt.getText().toString().trim())) {
            Utils.showToast(mContent, getString(R.string.pwd_cannot_empty));
            return;
        }
        // 开始验证码倒计时
        countdown();
        // The countdown is created before the request, so mTimeCount already exists when
        // sendCode's callbacks cancel it.
        sendCode();

    }

    /**
     * 获取验证码倒计时
     */
    private void countdown() {
        sendCodeBtn.setText(getString(R.string.count_down_60));
        // Runs 60 * 1000 = 60000 ms in total, ticking every 1000 ms, bound to sendCodeBtn. A new
        // timer is built on every send.
        mTimeCount = new TimeCountBut(60 * 1000, 1000, sendCodeBtn);
        mTimeCount.start();
    }

    //发送验证码
    private void sendCode() {
        Map<String, Object> params = new HashMap<>();
        // The code goes to the phone stored for the logged-in user, not a typed one. This request
        // is built with getBodyNullTokenConstKey and callCallback_const, unlike the other calls
        // here, which use getBodyString and callCallback.
        params.put("phoneNum", UserManager.getInstance().getPhone());
        params.put("phoneType", Utils.getPhoneType());
        params.put("version", Utils.getPhoneVersionSdk());
        params.put("lx", "3");
        NetworkClient.getAPI().sendYzm(NetworkClient.getBodyNullTokenConstKey(params)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String s) {
                BaseVo baseVo = new Gson().fromJson(s, BaseVo.class);
                // Only code 0 marks the code as sent and locks the fields. A non-zero code shows
                // the server message and resets the countdown.
                if (baseVo.getCode() == 0) {
                    Utils.showToast(mContent, "验证码已发送");
                    isSendNumCode = true;
                    changeEdtState(false);
                } else {
                    Utils.showToast(mContent, baseVo.getMsg());
                    mTimeCount.cancel();
                    mTimeCount.onFinish();
                }
            }

            @Override
            public void failure(String msg) {
                Utils.showToast(mContent, msg);
                // cancel stops the timer, and onFinish is then called directly so its
                // end-of-countdown handling runs immediately.
                mTimeCount.cancel();
                mTimeCount.onFinish();
            }
        }).callCallback_const);
    }

    /**
     * true re-enables number and password in black and empties the code field. false disables both
     * and greys them, while codeEdt stays editable so the received code can be typed.
     */
    private void changeEdtState(boolean editfocus) {
        if (editfocus) {
            numberEdt.setEnabled(true);
            numberEdt.setTextColor(getResources().getColor(R.color.black));
            loginPwdEdt.setEnabled(true);
            loginPwdEdt.setTextColor(getResources().getColor(R.color.black));
            codeEdt.setText("");
        } else {
            numberEdt.setEnabled(false);
            numberEdt.setTextColor(getResources().getColor(R.color.gray));
            loginPwdEdt.setEnabled(false);
            loginPwdEdt.setTextColor(getResources().getColor(R.color.gray));
        }
    }

    private void checkChangeInfo() {
        // A successful code request comes first, then a non-empty code; number and password are
        // read without another empty check.
        if (!isSendNumCode) {
            Utils.showToast(mContent, getString(R.string.first_send_code));
            return;
        }
        String code = codeEdt.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Utils.showToast(mContent, getString(R.string.code_cannot_empty));
            return;
        }
        String number = StringUtil.exChange(numberEdt.getText().toString().trim()).toString();
        String pwd = loginPwdEdt.getText().toString().trim();
        if (tag_1.equals(key_bundle_flags)) {
            checkJdcLxfsbg(number, pwd, code);
        } else if (tag_2.equals(key_bundle_flags)) {
            checkJszLxfsbg(number, pwd, code);
        }
    }

    // 机动车联系方式信息变更校验
    private void checkJdcLxfsbg(String number, String pwd, String code) {
        showLoading();
        Map<String, Object> params = new HashMap<>();
        // hphm and hpzl come from the bean parsed in initData, and fdjh is the typed number after
        // exChange.
        params.put("hphm", vehCotBean.getHphm());
        params.put("hpzl", vehCotBean.getHpzl());
        params.put("fdjh", number);
        params.put("dlmm", pwd);
        params.put("smscode", code);
        NetworkClient.getAPI().checkJdcLxfsbg(NetworkClient.getBodyString(params)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String s) {
                closeLoading();
                BaseVo baseVo = new Gson().fromJson(s, BaseVo.class);
                // The server message is shown for any code. On a non-zero code the fields stay
                // locked; only failure() unlocks them and clears the code.
                Utils.showToast(mContent, baseVo.getMsg());
                if (baseVo.getCode() == 0) {
                    // The original key_json is passed on with tag_1, then this screen finishes so
                    // it is no longer in the back stack.
                    ChangeContactInfoActivity.push(mContent, ChangeContactInfoActivity.class, tag_1, key_json);
                    finish();
                }
            }

            @Override
            public void failure(String msg) {
                closeLoading();
                Utils.showToast(mContent, msg);
                changeEdtState(true);
            }
        }).callCallback);
    }

    // 驾驶证联系方式信息变更校验
    private void checkJszLxfsbg(String number, String pwd, String code) {
        showLoading();
        Map<String, Object> params = new HashMap<>();
        // jszh is filled from the license record's getSfzh value, and dabh is the typed number
        // after exChange.
        params.put("jszh", driverInfo.getSfzh());
        params.put("dabh", number);
        params.put("dlmm", pwd);
        params.put("smscode", code);
        NetworkClient.getAPI().checkJszLxfsbg(NetworkClient.getBodyString(params)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String s) {
                closeLoading();
                BaseVo baseVo = new Gson().fromJson(s, BaseVo.class);
                Utils.showToast(mContent, baseVo.getMsg());
                if (baseVo.getCode() == 0) {
                    ChangeContactInfoActivity.push(mContent, ChangeContactInfoActivity.class, tag_2, key_json);
                    finish();
                }
            }

            @Override
            public void failure(String msg) {
                closeLoading();
                Utils.showToast(mContent, msg);
                changeEdtState(true);
            }
        }).callCallback);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_contact_check;
    }

}
