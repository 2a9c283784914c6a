/*
 * Password settings screen with rows for changing the number password, switching the gesture
 * password on or off, and changing the gesture password. The on/off indicator is reloaded from the
 * stored gesture flag on every resume, so it reflects whatever SetSignPwdActivity saved. The rows
 * for gesture settings are hidden when the stored login type is 1.
 */
package com.fentalix.shtp.activity.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.AppKeyMgr;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.util.Utils;

/**
 * 说明：我的密码
 */
public class MyPasswordActivity extends BaseActivity {
    private LinearLayout mUpdateNumPwd, mSetSignPwd;
    private LinearLayout mUpdateSignPwd;
    private ImageView mSetPwdBtn;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_password;
    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        initViews();
    }

    @Override
    public void initData(Bundle bundle) {
        setToobar_title("我的密码");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading the flag here, rather than once in initViews, makes the indicator reflect
        // changes made in SetSignPwdActivity after returning.
        boolean openSign = SharedPrefUtil.getBoolean(AppKeyMgr.isOpenGestruePwdKey(), false);
        if (openSign) {
            mSetPwdBtn.setSelected(true);
        } else {
            mSetPwdBtn.setSelected(false);
        }
    }

    private void initViews() {
        mUpdateNumPwd = (LinearLayout) findViewById(R.id.update_num_pwd);
        mUpdateNumPwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UpdateNumPwdActivity.push(mContent,UpdateNumPwdActivity.class);
            }
        });

        mSetPwdBtn = (ImageView) findViewById(R.id.set_pwd_btn);
        mSetSignPwd = (LinearLayout) findViewById(R.id.set_sign_pwd);
        mSetSignPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is flipped before launching so the extra carries the intended action:
                // "true" to set a gesture password, "false" to turn it off. If the user backs out,
                // onResume restores the indicator from the stored flag.
                if (mSetPwdBtn.isSelected()) {
                    mSetPwdBtn.setSelected(false);
                } else {
                    mSetPwdBtn.setSelected(true);
                }
                SetSignPwdActivity.push(mContent, SetSignPwdActivity.class, "isSetPwd", String.valueOf(mSetPwdBtn.isSelected()));
            }
        });
        mUpdateSignPwd = (LinearLayout) findViewById(R.id.update_sign_pwd);
        mUpdateSignPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the gesture is allowed only while the stored flag is on; otherwise a
                // toast asks the user to set one first.
                if (SharedPrefUtil.getBoolean(AppKeyMgr.isOpenGestruePwdKey(), false)) {
                    UpdateSignPwdActivity.push(mContent, UpdateSignPwdActivity.class);
                } else {
                    Utils.showToast(mContent, getString(R.string.set_pwd_sign));
                }
            }
        });

        // 登录类型为1时隐藏手势密码的设置
        int loginType = SharedPrefUtil.getInt("user_login_type",0);
        // A missing key reads as 0, so the gesture rows stay visible by default.
        if(loginType == 1){
            mSetSignPwd.setVisibility(View.GONE);
            mUpdateSignPwd.setVisibility(View.GONE);
        }
    }
}
