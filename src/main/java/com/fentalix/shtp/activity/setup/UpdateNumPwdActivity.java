/*
 * Lets the signed-in user change the numeric login password in three steps: startModifyPassword
 * checks the three input fields locally, verifyOldPwd asks the server to confirm the old password
 * for the user's phone number, and only after that succeeds does updatePwd send the new one. The
 * entered passwords are kept in fields so the network callbacks can still reach them once the
 * input checks have returned. The confirm button is disabled from the verify request until a final
 * success or failure, so a second tap cannot start a parallel chain. A successful change saves the
 * new password locally, clears the user session and opens the login screen.
 */
package com.fentalix.shtp.activity.setup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fentalix.shtp.MyApplication;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.login.LoginActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.util.StringUtil;
import com.fentalix.shtp.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置模块 - 修改数字登录密码
 */
public class UpdateNumPwdActivity extends BaseActivity {

    private EditText mOldPwdEdt;
    private EditText mNewPwdEdt;
    private EditText mConfirmPwdEdt;
    private Button mConfirmBtn;
    /**
     * Trimmed values from the last tap; newPwd is read again inside updatePwd's callback, so it
     * must stay unchanged between the two requests.
     */
    private String oldPwd;
    private String newPwd;
    private String confirmPwd;

    @Override
    public int getLayoutId() {
        return R.layout.activity_update_num_pwd;
    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        initViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setToobar_title("修改密码");
    }

    private void initViews() {
        mOldPwdEdt = (EditText) findViewById(R.id.old_password);
        mNewPwdEdt = (EditText) findViewById(R.id.new_password);
        mConfirmPwdEdt = (EditText) findViewById(R.id.confirm_password);
        mConfirmBtn = (Button) findViewById(R.id.confirm_btn);
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startModifyPassword();
            }
        });
    }

    /**
     * 开启修改数字密码流程
     */
    private void startModifyPassword() {
        // The checks run in this order and stop at the first failure with its own toast; the
        // confirm field is read only after the new password has passed its checks.
        oldPwd = mOldPwdEdt.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            Utils.showToast(mContent, getString(R.string.old_pwd_cannot_empty));
            return;
        }
        newPwd = mNewPwdEdt.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            Utils.showToast(mContent, getString(R.string.new_pwd_cannot_empty));
            return;
        }
        // Length is counted after trimming and must be 8 to 16 inclusive: an eight-character value
        // passes, while seven or seventeen characters are rejected.
        if (newPwd.length() < 8 || newPwd.length() > 16) {
            Utils.showToast(mContent, getString(R.string.new_pwd_num_limit));
            return;
        }
        // A new password that StringUtil.isInteger or StringUtil.isLetter accepts is rejected,
        // each case with its own message.
        if (StringUtil.isInteger(newPwd)) {
            Utils.showToast(mContent, getString(R.string.new_pwd_cannot_digit));
            return;
        }
        if (StringUtil.isLetter(newPwd)) {
            Utils.showToast(mContent, getString(R.string.new_pwd_cannot_abc));
            return;
        }
        confirmPwd = mConfirmPwdEdt.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            Utils.showToast(mContent, getString(R.string.confirm_pwd_cannot_empty));
            return;
        }
        // Exact, case-sensitive comparison of the two trimmed values.
        if (!newPwd.equals(confirmPwd)) {
            Utils.showToast(mContent, getString(R.string.confirm_pwd_not_same));
            return;
        }
        verifyOldPwd();
    }

    /**
     * 验证旧密码
     */
    private void verifyOldPwd() {
        // The button stays disabled until a callback re-enables it; on success it stays off while
        // updatePwd runs.
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("username", UserManager.getInstance().getPhone());
        params.put("password", oldPwd);
        mConfirmBtn.setEnabled(false);
        // The old-password check only gates the update: its success payload is ignored and control
        // passes straight to updatePwd.
        NetworkClient.getAPI().yzMm(NetworkClient.getBodyString(params)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String str) {
                updatePwd();
            }

            @Override
            public void failure(String str) {
                closeLoading();
                Utils.showToast(mContent, str);
                mConfirmBtn.setEnabled(true);
            }
        }).callCallback);
    }

    /**
     * 修改密码
     */
    private void updatePwd() {
        // Loading is shown again here, because the verify step's success branch never closed it.
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("username", UserManager.getInstance().getPhone());
        params.put("password", newPwd);
        NetworkClient.getAPI().updateMm(NetworkClient.getBodyString(params)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String str) {
                closeLoading();
                Utils.showToast(mContent, getString(R.string.update_pwd_success));
                mConfirmBtn.setEnabled(true);
                // The new password is saved under user_pwd_key before clearUserInfoExitAppToLogin
                // runs and the login screen opens.
                SharedPrefUtil.putString("user_pwd_key", newPwd);//保存新的用户密码
                MyApplication.getInstance().clearUserInfoExitAppToLogin();
                LoginActivity.push(mContent, LoginActivity.class); //跳登录界面
            }

            @Override
            public void failure(String str) {
                // The old password was already verified at this point, but another tap repeats
                // both requests.
                closeLoading();
                Utils.showToast(mContent, getString(R.string.update_pwd_fail));
                mConfirmBtn.setEnabled(true);
            }
        }).callCallback);
    }
}
