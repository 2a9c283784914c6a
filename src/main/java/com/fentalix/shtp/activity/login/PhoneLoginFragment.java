/*
 * Lets a user log in with a phone number and password. initData prefills the number stored in
 * UserManager, so it relies on the field that initViews finds. The login button runs
 * checkBeforeLogin, which checks the agreement flag, the number and the password in that order. It
 * then hands a LoginAccount to the host activity through LoginListener with login type 1.
 */
package com.fentalix.shtp.activity.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseFragment;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.util.StringUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.req.LoginAccount;

public class PhoneLoginFragment extends BaseFragment {

    private EditText mLoginTelNum, mLoginPassword;
    private Button mLoginBtn;
    private LoginListener loginListener;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_phone_login;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setUserPhone();
    }


    @Override
    public void bindView() {
        if (getActivity() instanceof LoginListener) {
            this.loginListener = (LoginListener) getActivity();
        }

        initViews();
    }

    private void initViews() {
        mLoginTelNum = rootView.findViewById(R.id.login_phone_num);
        mLoginPassword = rootView.findViewById(R.id.login_password);

        mLoginBtn = rootView.findViewById(R.id.login_btn);
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBeforeLogin();
            }
        });
    }

    private void setUserPhone() {
        String phoneNum = UserManager.getInstance().getPhone();
        if (!TextUtils.isEmpty(phoneNum)) {
            mLoginTelNum.setText(phoneNum);
            // Places the cursor after the prefilled number so typing continues at its end.
            mLoginTelNum.setSelection(phoneNum.length());
        }
    }


    private void checkBeforeLogin() {
        if (!LoginActivity.isAgree) {
            Utils.showToast(mContent, getString(R.string.you_should_agree_to_service_agreement));
            return;
        }

        String phoneNum = mLoginTelNum.getText().toString().trim();

        if (TextUtils.isEmpty(phoneNum)) {
            Utils.showToast(mContent, getString(R.string.phone_cannot_empty));
            return;
        }

        // All digits per StringUtil.isInteger and 11 or more characters; a 10-digit number is
        // refused.
        if (!StringUtil.isInteger(phoneNum) || phoneNum.length() < 11) {
            Utils.showToast(mContent, getString(R.string.phone_num_error));
            return;
        }

        String password = mLoginPassword.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            Utils.showToast(mContent, getString(R.string.pwd_cannot_empty));
            return;
        }

        // Without a LoginListener host a valid login does nothing; type 1 marks phone login, and
        // the two-argument LoginAccount carries the number and password.
        if (loginListener != null) {
            LoginAccount account = new LoginAccount(phoneNum, password);
            loginListener.getPoi(1, account);
        }
    }
}
