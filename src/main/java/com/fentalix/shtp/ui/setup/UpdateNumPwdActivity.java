/*
 * Changes the account password through two server calls chained by their callbacks. On confirm,
 * startModifyPassword checks the fields in a fixed order and stops with a toast at the first rule
 * that fails. When every rule passes, verifyOldPwd sends the phone and old password to yzMm, and
 * its success triggers updatePwd, which sends the new password to updateMm. A successful update
 * clears the stored user, exits through MyApplication and opens LoginActivity. The confirm button
 * stays disabled while the calls run.
 */
package com.fentalix.shtp.ui.setup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fentalix.shtp.AppSingleton;
import com.fentalix.shtp.MyApplication;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.ui.login.LoginActivity;
import com.fentalix.shtp.util.SharedPrefUserUtil;
import com.fentalix.shtp.util.StringUtil;
import com.fentalix.shtp.util.Utils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 修改密码
 */
public class UpdateNumPwdActivity extends BaseActivity {
    private EditText mOldPwdEdt;
    private EditText mNewPwdEdt;
    private EditText mConfirmPwdEdt;
    private Button mConfirmBtn;
    /**
     * These are set during validation and read later by the network calls, so they must be filled
     * before verifyOldPwd runs.
     */
    private String oldPwd, newPwd, confirmPwd;

    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_update_num_pwd);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        initActionById(getWindow().getDecorView());
        setToobar_title("修改密码");
        initViews();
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
     * 修改密码
     */
    private void startModifyPassword() {
        // The confirm field is read only after the old and new passwords have passed, so an empty
        // confirm field is reported last.
        oldPwd = mOldPwdEdt.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            Utils.showToast(mContent, getString(R.string.old_pwd_cannot_empty));
        } else {
            newPwd = mNewPwdEdt.getText().toString().trim();
            if (TextUtils.isEmpty(newPwd)) {
                Utils.showToast(mContent, getString(R.string.new_pwd_cannot_empty));
            } else if (newPwd.length() < 8 || newPwd.length() > 16) {
                Utils.showToast(mContent, getString(R.string.new_pwd_num_limit));
            } else if (StringUtil.isInteger(newPwd)) {
                Utils.showToast(mContent, getString(R.string.new_pwd_cannot_digit));
            } else if (StringUtil.isLetter(newPwd)) {
                Utils.showToast(mContent, getString(R.string.new_pwd_cannot_abc));
            } else {
                confirmPwd = mConfirmPwdEdt.getText().toString().trim();
                if (TextUtils.isEmpty(confirmPwd)) {
                    Utils.showToast(mContent, getString(R.string.confirm_pwd_cannot_empty));
                } else if (!newPwd.equals(confirmPwd)) {
                    Utils.showToast(mContent, getString(R.string.confirm_pwd_not_same));
                } else {
                    verifyOldPwd();
                }
            }
        }
    }


    private void verifyOldPwd() {
        showLoading();
        Map params = new HashMap<>();
        params.put("username", AppSingleton.getPhone());
        params.put("password", oldPwd);
        // The button is disabled before the request so that repeated taps cannot start a second
        // verification. Both failure paths and the update success re-enable it.
        mConfirmBtn.setEnabled(false);
        Call<ResponseBody> call = NetworkClient.getAPI().yzMm(NetworkClient.getBodyString(params));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String message) {
                // Loading is not closed here; updatePwd shows it again and closes it in its own
                // callbacks.
                updatePwd();
            }

            @Override
            public void failure(String message) {
                closeLoading();
                // Any failure of this call, whatever the server message, is reported as a wrong
                // old password.
                Utils.showToast(mContent, getString(R.string.old_pwd_error));
                mConfirmBtn.setEnabled(true);
            }
        }).callCallback);
    }


    /**
     * 修改密码
     */
    private void updatePwd() {
        showLoading();
        Map params = new HashMap<>();
        params.put("username", AppSingleton.getPhone());
        params.put("password", newPwd);
        Call<ResponseBody> call = NetworkClient.getAPI().updateMm(NetworkClient.getBodyString(params));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String message) {
                closeLoading();
                Utils.showToast(mContent, getString(R.string.update_pwd_success));
                mConfirmBtn.setEnabled(true);
                // Success logs the user out instead of returning to the previous screen.
                exitApp();
            }

            @Override
            public void failure(String message) {
                closeLoading();
                Utils.showToast(mContent, getString(R.string.update_pwd_fail));
                mConfirmBtn.setEnabled(true);
            }
        }).callCallback);
    }

    private void exitApp() {
        // The stored user is cleared first, then the app exits through AppExit(false), the
        // AppSingleton key is reset, and LoginActivity is pushed from the current context.
        SharedPrefUserUtil.getInstance(mContent).clearUser();
        MyApplication.getInstance().AppExit(false);
        AppSingleton.getInstance().resumeKey();
        LoginActivity.push(mContent, LoginActivity.class);
    }
}
