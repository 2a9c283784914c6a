/*
 * Changes the gesture unlock pattern: the user first redraws the saved pattern, then draws a new
 * one twice. The same GestureLockView serves both stages by swapping its finish listener, and
 * hasInput together with tempKey track whether the next draw is the first or the confirming one. A
 * matching pair is saved, gesture unlock is switched on and the screen closes.
 */
package com.fentalix.shtp.activity.setup;

import android.os.Bundle;
import android.widget.TextView;

import com.am.gesturelocklib.widget.GestureLockView;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.AppKeyMgr;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.util.Utils;

/**
 * 设置模块 - 修改手势登录密码
 */
public class UpdateSignPwdActivity extends BaseActivity {

    private TextView mPwdTipsTv;
    private GestureLockView mDrawPwdView;
    //标识是否已经输入过
    private boolean hasInput = false;
    //首次拿到的密码key
    private String tempKey = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_update_sign_pwd;
    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        initViews();
        initOldGesLock();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setToobar_title("修改手势密码");
    }

    private void initViews() {
        mPwdTipsTv = (TextView) findViewById(R.id.pwd_tips_tv);
        mDrawPwdView = (GestureLockView) findViewById(R.id.draw_pwd_view);
    }

    /**
     * 初始化旧到手势密码界面
     */
    private void initOldGesLock() {
        // The view checks drawn patterns against the stored key; when no key is stored, the
        // default "no" is used.
        mDrawPwdView.setKey(SharedPrefUtil.getString(AppKeyMgr.getGestruePwdKey(), "no"));
        mDrawPwdView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void OnGestureFinish(boolean success, String key) {
                if (success) {
                    mPwdTipsTv.setText(getString(R.string.input_sign_pwd));
                    // Replacing the listener ends the old-pattern stage; the view's key is still
                    // the old one, so from here on the success flag is ignored.
                    setNewGesLock();
                } else {
                    Utils.showToast(mContent, getString(R.string.password_error));
                }
            }
        });
    }

    /**
     * 手势设置界面
     */
    private void setNewGesLock() {
        mDrawPwdView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void OnGestureFinish(boolean success, String key) {
                if (!hasInput) {
                    // A first draw whose key is shorter than four characters is refused and
                    // hasInput stays false, so the next draw again counts as the first.
                    if (key.length() < 4) {
                        Utils.showToast(mContent, getString(R.string.set_sign_pwd_num));
                        return;
                    }
                    tempKey = key;
                    hasInput = true;
                    mDrawPwdView.setUpDiyColor(true);
                    mPwdTipsTv.setText(getString(R.string.confirm_sign_pwd));
                } else {
                    if (tempKey.equals(key)) {
                        mDrawPwdView.setUpDiyColor(true);
                        Utils.showToast(mContent, getString(R.string.update_sign_pwd_success));
                        SharedPrefUtil.putString(AppKeyMgr.getGestruePwdKey(), key);
                        //设置成功后默认开启手势密码解锁
                        SharedPrefUtil.putBoolean(AppKeyMgr.isOpenGestruePwdKey(), true);
                        finish();
                    } else {
                        mDrawPwdView.setUpDiyColor(false);
                        mPwdTipsTv.setText(getString(R.string.sign_pwd_not_same));
                        // On a mismatch the first pattern is dropped and, with hasInput reset
                        // below, the user starts over with a fresh first draw.
                        tempKey = "";
                    }
                    hasInput = false;
                }
            }
        });
    }
}
