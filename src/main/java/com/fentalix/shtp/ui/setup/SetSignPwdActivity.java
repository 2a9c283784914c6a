/*
 * Sets a gesture password or turns it off, depending on whether key_json equals "true". In both
 * modes the user first enters the account password, which is sent to the login endpoint. When the
 * response carries a token, set mode stores the token and hides the password form, while close
 * mode clears the open-gesture flag and finishes. The gesture listener works in two draws: the
 * first draw of at least four characters is kept in tempKey, and a matching second draw saves the
 * code and the open flag to SharedPrefUtil before finishing. tempKey and hasInput carry this state
 * between the draws.
 */
package com.fentalix.shtp.ui.setup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.am.gesturelocklib.widget.GestureLockView;
import com.google.gson.Gson;
import com.fentalix.shtp.AppSingleton;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.DateUtil;
import com.fentalix.shtp.util.SharedPrefUserUtil;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.LoginVo;
import com.fentalix.shtp.vo.vo_pst.LoginVo_pst;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 设置手势密码、登录
 */
public class SetSignPwdActivity extends BaseActivity {

    private LinearLayout inputNumPwdLayout;
    //手机号码
    private TextView mTelephoneTv;
    //密码
    private EditText mNumPwdEdt;
    private Button mNextBtn;
    //输入手势密码提示
    private TextView mPwdTipsTv;
    //绘制手势密码
    private GestureLockView mDrawPwdView;
    /**
     * tempKey holds the first accepted draw until the confirming draw is compared against it, and
     * hasInput tells which of the two draws the next gesture counts as.
     */
    private String tempKey = null;
    private boolean hasInput = false;

    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_set_sign_pwd);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        initActionById(getWindow().getDecorView());
        // Only the exact string "true" selects set mode; any other value, null included, falls to
        // close mode because "true".equals(null) is false.
        if ("true".equals(key_json)) {
            setToobar_title("设置手势密码");
        } else {
            setToobar_title("关闭手势密码");
        }
        initViews();
        initGesLock();
    }

    private void initViews() {
        inputNumPwdLayout = (LinearLayout) findViewById(R.id.input_num_pwd_layout);
        mTelephoneTv = (TextView) findViewById(R.id.telephone_tv);
        mTelephoneTv.setText(AppSingleton.getPhone());
        mNumPwdEdt = (EditText) findViewById(R.id.num_pwd_edt);
        mNextBtn = (Button) findViewById(R.id.next_btn);
        if ("true".equals(key_json)) {
            mNextBtn.setText(getString(R.string.btn_next));
        } else {
            mNextBtn.setText(getString(R.string.btn_confirm));
        }
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The password is trimmed before sending, and the phone is taken from AppSingleton
                // again rather than read back from the TextView.
                login(AppSingleton.getPhone(), mNumPwdEdt.getText().toString().trim());
            }
        });

        //绘制密码
        mPwdTipsTv = (TextView) findViewById(R.id.pwd_tips_tv);
        mDrawPwdView = (GestureLockView) findViewById(R.id.draw_pwd_view);
    }

    private void initGesLock() {
        mDrawPwdView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void OnGestureFinish(boolean success, String gestureCode) {
                if (!hasInput) {
                    // A code shorter than four characters, for example "123", is rejected and
                    // hasInput stays false, so the next draw is again treated as a first draw.
                    if (gestureCode.length() < 4) {
                        Utils.showToast(mContent, getString(R.string.set_sign_pwd_num));
                    } else {
                        tempKey = gestureCode;
                        hasInput = true;
                        mDrawPwdView.setUpDiyColor(true);
                        mPwdTipsTv.setText(getString(R.string.confirm_sign_pwd));
                    }
                } else {
                    // A match saves the code and sets the open flag before finishing. A mismatch
                    // clears tempKey and shows the not-same tip.
                    if (tempKey.equals(gestureCode)) {
                        mDrawPwdView.setUpDiyColor(true);
                        Utils.showToast(mContent, getString(R.string.set_sign_pwd_success));
                        SharedPrefUtil.putString(SharedPrefUtil.getGestruePwdKey(), gestureCode);
                        SharedPrefUtil.putBoolean(SharedPrefUtil.isOpenGestruePwdKey(), true);
                        finish();
                    } else {
                        mDrawPwdView.setUpDiyColor(false);
                        mPwdTipsTv.setText(getString(R.string.sign_pwd_not_same));
                        tempKey = "";
                    }
                    // Reset on both match and mismatch, so after a failed confirmation the next
                    // draw starts over as a new first draw.
                    hasInput = false;
                }
            }
        });
    }


    /**
     * 登录
     *
     * @param phone
     * @param password
     */
    private void login(final String phone, final String password) {
        showLoading();
        // The request body carries the phone, the password, DateUtil's current date, the app
        // version and the platform string "android".
        LoginVo_pst mLoginVo = new LoginVo_pst(phone, password, DateUtil.getDate(), Utils.getAppVersion(mContent),
                "android");
        Call<ResponseBody> call = NetworkClient.getAPI().login(NetworkClient.getBodyNullToken(mLoginVo));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String message) {
                closeLoading();
                // A null parse result or an empty token skips both mode branches, with no toast,
                // but the phone and password writes below still run.
                LoginVo vo = new Gson().fromJson(message, LoginVo.class);
                if (vo != null && !TextUtils.isEmpty(vo.getUserToken())) {
                    if ("true".equals(key_json)) {
                        // In set mode the new token is saved and the password layout is hidden,
                        // which leaves the gesture view for the two draws.
                        SharedPrefUserUtil.getInstance(mContent).setToken(vo.getUserToken());
                        inputNumPwdLayout.setVisibility(View.GONE);
                    } else {
                        SharedPrefUtil.putBoolean(SharedPrefUtil.isOpenGestruePwdKey(), false);
                        Utils.showToast(mContent, getString(R.string.clean_pwd_sign));
                        finish();
                    }
                }
                // These writes run on every success callback, including close mode after finish()
                // has already been called.
                SharedPrefUserUtil.getInstance(mContent).setPhone(phone);
                SharedPrefUtil.putString("user_phone_key", phone);
                SharedPrefUtil.putString("user_pwd_key", password);
            }

            @Override
            public void failure(String message) {
                // On failure only the loading is closed and the server message is shown, so the
                // user can edit the password and tap again.
                closeLoading();
                Utils.showToast(mContent, message);
            }
        }).callCallback);
    }

}
