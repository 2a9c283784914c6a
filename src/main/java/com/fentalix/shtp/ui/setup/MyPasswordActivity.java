/*
 * Password settings screen. It opens activities that change the numeric password and set or change
 * the gesture password. The set_pwd_btn toggle mirrors the gesture flag stored in SharedPrefUtil,
 * and that flag also gates the change-gesture entry.
 */
package com.fentalix.shtp.ui.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.util.Utils;

public class MyPasswordActivity extends BaseActivity {
    private LinearLayout mUpdateNumPwd;
    private ImageView mSetPwdBtn;
    private LinearLayout mSetSignPwd;
    private LinearLayout mUpdateSignPwd;


    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_my_password);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        initActionById(getWindow().getDecorView());
        setToobar_title("\u6211\u7684\u5bc6\u7801");
        initViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the flag each time the screen returns, so the toggle matches what was actually
        // saved and any flip made on click is undone if nothing changed.
        boolean isSetSign = SharedPrefUtil.getBoolean(SharedPrefUtil.isOpenGestruePwdKey(), false);
        if (isSetSign) {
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
                UpdateNumPwdActivity.push(mContent, UpdateNumPwdActivity.class);
            }
        });
        mSetPwdBtn = (ImageView) findViewById(R.id.set_pwd_btn);

        mSetSignPwd = (LinearLayout) findViewById(R.id.set_sign_pwd);
        mSetSignPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the toggle first, then passes its new state as the "isSetPwd" extra in the
                // form "true" or "false". For example, an unselected toggle becomes selected and
                // sends "true".
                if(mSetPwdBtn.isSelected()){
                    mSetPwdBtn.setSelected(false);
                }else{
                    mSetPwdBtn.setSelected(true);
                }
                SetSignPwdActivity.push(mContent, SetSignPwdActivity.class, "isSetPwd", String.valueOf(mSetPwdBtn.isSelected()));
            }
        });

        mUpdateSignPwd = (LinearLayout) findViewById(R.id.update_sign_pwd);
        mUpdateSignPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the gesture password requires the stored flag to be on. Otherwise the
                // set_pwd_sign toast is shown and nothing opens.
                boolean isSetSign = SharedPrefUtil.getBoolean(SharedPrefUtil.isOpenGestruePwdKey(), false);
                if(isSetSign){
                    UpdateSignPwdActivity.push(mContent, UpdateSignPwdActivity.class);
                }else{
                    Utils.showToast(mContent, getString(R.string.set_pwd_sign));
                }
            }
        });
    }
}
