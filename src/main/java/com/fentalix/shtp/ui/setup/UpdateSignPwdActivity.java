/*
 * Changes the gesture password in two stages on one GestureLockView. initOldGesLock gives the view
 * the stored gesture and waits for a draw the view reports as a success. setNewGesLock then
 * replaces the listener with a set-and-confirm flow. In that flow, the first draw of at least four
 * characters is kept in tempKey, and a matching second draw saves the code and the open flag, then
 * finishes.
 */
package com.fentalix.shtp.ui.setup;

import android.os.Bundle;
import android.widget.TextView;

import com.am.gesturelocklib.widget.GestureLockView;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.util.Utils;

/**
 * 修改手势密码
 */
public class UpdateSignPwdActivity extends BaseActivity {

    //输入手势密码提示
    private TextView mPwdTipsTv;
    //绘制手势密码
    private GestureLockView mDrawPwdView;
    /**
     * These hold state only for the new-gesture stage, between its first draw and its confirming
     * draw.
     */
    private String tempKey = null;
    private boolean hasInput = false;


    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_update_sign_pwd);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        initActionById(getWindow().getDecorView());
        setToobar_title("修改手势密码");

        initViews();
        initOldGesLock();
    }

    private void initViews() {
        //绘制密码
        mPwdTipsTv = (TextView) findViewById(R.id.pwd_tips_tv);
        mDrawPwdView = (GestureLockView) findViewById(R.id.draw_pwd_view);
    }


    /**
     * 验证原来的手势密码
     */
    private void initOldGesLock() {
        // When no gesture is stored, the key defaults to "no". The listener below treats the
        // success flag as meaning the old gesture was verified.
        mDrawPwdView.setKey(SharedPrefUtil.getString(SharedPrefUtil.getGestruePwdKey(), "no"));
        mDrawPwdView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void OnGestureFinish(boolean success, String gestureCode) {
                if (success) {
                    mPwdTipsTv.setText(getString(R.string.input_sign_pwd));
                    // Replacing the listener means later draws are no longer checked against the
                    // old key. A failed draw keeps the old listener, so the user can retry as many
                    // times as needed.
                    setNewGesLock();
                } else {
                    Utils.showToast(mContent, getString(R.string.password_error));
                }
            }
        });
    }

    /**
     * 开始设置新的手势密码
     */
    private void setNewGesLock() {
        mDrawPwdView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void OnGestureFinish(boolean success, String gestureCode) {
                // With hasInput false the draw counts as the first entry, and codes under four
                // characters are rejected without moving to confirmation.
                if (!hasInput) {
                    if (gestureCode.length() < 4) {
                        Utils.showToast(mContent, getString(R.string.set_sign_pwd_num));
                    } else {
                        tempKey = gestureCode;
                        hasInput = true;
                        mDrawPwdView.setUpDiyColor(true);
                        mPwdTipsTv.setText(getString(R.string.confirm_sign_pwd));
                    }
                } else {
                    if (tempKey.equals(gestureCode)) {
                        mDrawPwdView.setUpDiyColor(true);
                        Utils.showToast(mContent, getString(R.string.update_sign_pwd_success));
                        SharedPrefUtil.putString(SharedPrefUtil.getGestruePwdKey(), gestureCode);
                        SharedPrefUtil.putBoolean(SharedPrefUtil.isOpenGestruePwdKey(), true);
                        finish();
                    } else {
                        mDrawPwdView.setUpDiyColor(false);
                        mPwdTipsTv.setText(getString(R.string.sign_pwd_not_same));
                        // The old gesture does not need to be verified again after a mismatch,
                        // because the new-gesture listener stays in place. The hasInput reset
                        // below makes the next draw a fresh first entry.
                        tempKey = "";
                    }
                    hasInput = false;
                }
            }
        });
    }

}
