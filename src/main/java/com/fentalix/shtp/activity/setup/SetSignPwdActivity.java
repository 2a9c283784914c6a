/*
 * Sets or turns off the gesture password after the user re-enters the account's number password.
 * key_json equal to "true" selects set mode, and any other value selects turn-off mode, which
 * changes the title and button text. The button sends the stored phone and the typed password
 * through the login API. On success, set mode stores the new token and hides the password input,
 * while turn-off mode clears the stored gesture flag and finishes. Setting requires drawing the
 * same gesture twice; a match stores the pattern and sets the flag.
 */
package com.fentalix.shtp.activity.setup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.am.gesturelocklib.widget.GestureLockView;
import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.AppKeyMgr;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.DateUtil;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.LoginVo;
import com.fentalix.shtp.vo.vo_pst.LoginVo_pst;

/**
 * 说明：设置手势密码
 */
public class SetSignPwdActivity extends BaseActivity {
    private LinearLayout inputNumPwdLayout;
    private TextView mTelephoneTv;
    private EditText mNumPwdEdt;
    private Button mNextBtn;
    private TextView mPwdTipsTv;
    private GestureLockView mDrawPwdView;

    /**
     * Holds the first drawing until the confirming drawing is compared with it.
     */
    private String tempKey = null;

    /**
     * false means the next drawing is a first entry; true means it is the confirmation.
     */
    private boolean hasInput = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_sign_pwd;
    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        initViews();
        initGesLock();
    }

    @Override
    public void initData(Bundle bundle) {
        // Any value other than "true", including null, is treated as the turn-off flow.
        if("true".equals(key_json)){
            setToobar_title("设置手势密码");
        }else{
            setToobar_title("关闭手势密码");
        }

    }

    private void initViews() {
        inputNumPwdLayout = (LinearLayout) findViewById(R.id.input_num_pwd_layout);
        mTelephoneTv = (TextView) findViewById(R.id.telephone_tv);
        mTelephoneTv.setText(UserManager.getInstance().getPhone());
        mNumPwdEdt = (EditText) findViewById(R.id.num_pwd_edt);
        mNextBtn = (Button) findViewById(R.id.next_btn);

        if("true".equals(key_json)){
            mNextBtn.setText(getString(R.string.btn_next));//下一步
        }else{
            mNextBtn.setText(getString(R.string.btn_confirm));//确定
        }

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = UserManager.getInstance().getPhone();
                String password = mNumPwdEdt.getText().toString().trim();
                // The typed password is verified by a real login for the current phone number, not
                // compared on the device.
                login(phone, password);
            }
        });

        mPwdTipsTv = (TextView) findViewById(R.id.pwd_tips_tv);
        mDrawPwdView = (GestureLockView) findViewById(R.id.draw_pwd_view);
    }

    private void initGesLock() {
        mDrawPwdView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void OnGestureFinish(boolean success, String gesturePwd) {
                // A first drawing shorter than 4 characters is rejected; hasInput stays false, so
                // the next drawing is again treated as a first entry.
                if (!hasInput) {
                    if (gesturePwd.length() < 4) {
                        Utils.showToast(mContent, getString(R.string.set_sign_pwd_num));
                        return;
                    }
                    tempKey = gesturePwd;
                    hasInput = true;

                    mDrawPwdView.setUpDiyColor(true);

                    mPwdTipsTv.setText(getString(R.string.confirm_sign_pwd));
                } else {
                    // On a match, the pattern and the enabled flag are saved and the screen
                    // closes. On a mismatch, the colour and tip change and the stored first
                    // drawing is cleared.
                    if (tempKey.equals(gesturePwd)) {
                        mDrawPwdView.setUpDiyColor(true);
                        Utils.showToast(mContent, getString(R.string.set_sign_pwd_success));
                        //图案存入share
                        SharedPrefUtil.putString(AppKeyMgr.getGestruePwdKey(), gesturePwd);
                        SharedPrefUtil.putBoolean(AppKeyMgr.isOpenGestruePwdKey(), true);
                        finish();
                    } else {
                        mDrawPwdView.setUpDiyColor(false);
                        mPwdTipsTv.setText(getString(R.string.sign_pwd_not_same));
                        tempKey = "";
                    }
                    // Reset in both branches, so after a mismatch the user starts again from a
                    // first drawing, and tempKey is reassigned before it is compared again.
                    hasInput = false;
                }
            }
        });
    }

    //    登录
    private void login(final String mobile, final String password) {
        showLoading();
        // The request carries phone, password, the current date, the app version and the platform
        // string "android".
        LoginVo_pst loginVo_pst = new LoginVo_pst(mobile, password, DateUtil.getDate(), Utils.getAppVersion(mContent), "android");
        NetworkClient.getAPI().login(NetworkClient.getBodyNullToken(loginVo_pst)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String data) {
                closeLoading();

                Gson gson = new Gson();
                LoginVo vo = gson.fromJson(data, LoginVo.class);
                if (vo.getCode() == 0) {
                    // With code 0 but an empty token, neither mode branch runs, but the phone and
                    // password are still stored below.
                    if (!TextUtils.isEmpty(vo.getUserToken())) {
                        if("true".equals(key_json)){
                            // The new token replaces the stored one before the number input is
                            // hidden.
                            UserManager.getInstance().setToken(vo.getUserToken());
                            inputNumPwdLayout.setVisibility(View.GONE);
                        }else{
                            // 入口为：我的---我的密码----关闭手势密码
                            SharedPrefUtil.putBoolean(AppKeyMgr.isOpenGestruePwdKey(), false);
                            Utils.showToast(mContent, getString(R.string.clean_pwd_sign));
                            finish();
                        }
                    }
                    // Saved under these preference keys whenever the server returns code 0, in
                    // both modes.
                    SharedPrefUtil.putString("user_phone_key", mobile);
                    SharedPrefUtil.putString("user_pwd_key", password);
                } else {
                    // A non-zero code with an empty message gives no feedback beyond closing the
                    // loading view.
                    if (!TextUtils.isEmpty(vo.getMsg())) {
                        Utils.showToast(mContent, vo.getMsg());
                    }
                }
            }

            @Override
            public void failure(String msg) {
                closeLoading();
                Utils.showToast(mContent, msg);
            }
        }).callCallback);

    }

}
