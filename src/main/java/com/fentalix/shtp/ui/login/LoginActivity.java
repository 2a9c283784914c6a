/*
 * Shows a sign-in screen in one of two modes, chosen by a stored gesture flag: a
 * phone-and-password form, or a gesture pattern checked against a stored key. Both modes lead to
 * the same pair of requests: getPoi fetches a key and salt, stores them and then calls login.
 * isLogins records that the key step has succeeded, so later attempts go straight to login. A
 * failed login clears that flag, so the next attempt fetches the key again; a successful one saves
 * the token and phone, opens the home screen and finishes this one. Five wrong gestures switch the
 * screen to the password form.
 */
package com.fentalix.shtp.ui.login;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.am.gesturelocklib.widget.GestureLockView;
import com.google.gson.Gson;
import com.fentalix.shtp.AppSingleton;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.ui.home.HomeActivity;
import com.fentalix.shtp.util.DateUtil;
import com.fentalix.shtp.util.ImageUtil;
import com.fentalix.shtp.util.SharedPrefUserUtil;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.util.StringUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.LoginVo;
import com.fentalix.shtp.vo.PoiKeyVo;
import com.fentalix.shtp.vo.vo_pst.LoginVo_pst;
import com.fentalix.shtp.vo.vo_pst.PoiDataVo_pst;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";

    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_login);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);

        initViews();
        initGesLock();
    }

    private LinearLayout login_mima_layout;//密码登录布局
    private EditText mLoginTelNum, mLoginPassword;//手机号，登录密码
    private Button mRegisterBtn, mLoginBtn;
    private TextView mForgetPwdBtn;//忘记密码

    private LinearLayout login_shoushi_layout;//手势登录布局
    private ImageView mLoginHeadImg;//用户头像
    private TextView mSignTelNum, mShengyuCount, mMobileLoginTips;
    private GestureLockView mDrawPwdView;//手势密码布局

    private void initViews() {
        login_mima_layout = (LinearLayout) findViewById(R.id.login_mima);

        mLoginTelNum = (EditText) findViewById(R.id.login_phone_num);//手机号
        mLoginPassword = (EditText) findViewById(R.id.login_password);//密码

        mRegisterBtn = (Button) findViewById(R.id.register_but);//注册按钮
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegisterActivity.push(mContent, RegisterActivity.class);
            }
        });

        mLoginBtn = (Button) findViewById(R.id.login_but);//登录
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginLoading();
            }
        });

        mForgetPwdBtn = (TextView) findViewById(R.id.forget_passwrod);//忘记密码
        mForgetPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ForgetPwdActivity.push(mContent, ForgetPwdActivity.class);
            }
        });

        login_shoushi_layout = (LinearLayout) findViewById(R.id.login_shoushi);//手势登录布局
        mLoginHeadImg = (ImageView) findViewById(R.id.login_head_img);//用户头像
        mSignTelNum = (TextView) findViewById(R.id.sign_tel_num);//当前登录用户的手机号
        mShengyuCount = (TextView) findViewById(R.id.shengyu_count_tv);//剩余输入次数
        mMobileLoginTips = (TextView) findViewById(R.id.mobile_login_tv);
        mMobileLoginTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login_shoushi_layout.setVisibility(View.GONE);
                login_mima_layout.setVisibility(View.VISIBLE);
            }
        });
        mDrawPwdView = (GestureLockView) findViewById(R.id.draw_pwd_view);//手势密码布局

        // When the stored gesture flag is true, only the gesture layout is shown, with the saved
        // phone; otherwise only the password form is shown.
        if (SharedPrefUtil.getBoolean(SharedPrefUtil.isOpenGestruePwdKey(), false)) {//密码登录  还是手势登录
            //手势登录布局 显示
            login_shoushi_layout.setVisibility(View.VISIBLE);
            login_mima_layout.setVisibility(View.GONE);
            mSignTelNum.setText(SharedPrefUtil.getString("user_phone_key", ""));
        } else {
            //手势登录布局 隐藏
            login_shoushi_layout.setVisibility(View.GONE);
            login_mima_layout.setVisibility(View.VISIBLE);
        }

        // A phone held by AppSingleton pre-fills the form, and setSelection puts the cursor after
        // its last character.
        String phone = AppSingleton.getInstance().getPhone();
        if(!TextUtils.isEmpty(phone)) {
            mLoginTelNum.setText(phone);
            mLoginTelNum.setSelection(phone.length());
        }

        // The avatar is kept as a Base64 string; if decoding returns null, the layout's default
        // image stays.
        String headInfo = SharedPrefUtil.getString("user_head_key", "");
        if (!TextUtils.isEmpty(headInfo)) {
            Bitmap bt = ImageUtil.base64ToBitmap(headInfo);
            if(bt != null) {
                mLoginHeadImg.setImageBitmap(bt);
            }
        }
    }

    /**
     * 初始化 手势密码
     */
    private void initGesLock() {

        // When no gesture key is stored, the view is given "no" as its key.
        mDrawPwdView.setKey(SharedPrefUtil.getString(SharedPrefUtil.getGestruePwdKey(), "no"));
        mDrawPwdView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void OnGestureFinish(boolean success, String gestureCode) {
                // A matched gesture signs in with the phone and password saved in SharedPrefUtil,
                // not with the form fields, and follows the same key-then-login order as the login
                // button.
                if (success) {
                    Utils.showToast(mContent, getString(R.string.verificate_success));

                    showLoading();
                    //登录，自动登录
                    String phone = SharedPrefUtil.getString("user_phone_key", "");
                    String password = SharedPrefUtil.getString("user_pwd_key", "");
                    if(!isLogins) {
                        getPoi(phone, password);
                    } else {
                        login(phone, password);
                    }
                } else {
                    Utils.showToast(mContent, getString(R.string.password_error));
                    // i counts failed gestures and remaining tries are 5 - i: after the third
                    // failure the label shows 2, and after the fifth it reaches 0, so the password
                    // form replaces the gesture layout. Nothing in this class resets i.
                    i++;
                    mShengyuCount.setText(String.format(getString(R.string.pwd_sign_residue_number), (5 - i) + ""));
                    mShengyuCount.setVisibility(View.VISIBLE);

                    if ((5 - i) <= 0) {
                        login_shoushi_layout.setVisibility(View.GONE);
                        login_mima_layout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    //默认值
    private boolean isLogins = false;
    /**
     * Each field is held for the life of the activity; isLogins is written by both request
     * callbacks, i only by the gesture listener.
     */
    private int i = 0;

    /**
     * 登录的时候需要先请求那么key，再进行登录 请求key
     */
    private void loginLoading() {

        //验证手机号
        String phone = mLoginTelNum.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Utils.showToast(mContent, getString(R.string.phone_cannot_empty));
            return;
        }
        // Same phone rule as password reset: it must pass StringUtil.isInteger and have at least
        // 11 characters.
        if (!StringUtil.isInteger(phone) || phone.length() < 11) {
            Utils.showToast(mContent, getString(R.string.phone_num_error));
            return;
        }

        // Here the password is only checked for being empty; the length and character-kind rules
        // apply only when a new password is set.
        String password = mLoginPassword.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            Utils.showToast(mContent, getString(R.string.pwd_cannot_empty));
            return;
        }

        showLoading();

        // isLogins is false until a key request succeeds and goes back to false on a failed login;
        // while it is false, the key is fetched first.
        if(!isLogins) {
            getPoi(phone, password);
        } else {
            login(phone, password);
        }

    }

    private void getPoi(final String phone, final String password) {
        AppSingleton.getInstance().resumeKey();
        //获取key
        PoiDataVo_pst poiDataVo_pst = new PoiDataVo_pst(phone, Utils.getPhoneType(), Utils.getVersion(mContent), DateUtil.getDate());
        Call<ResponseBody> bodyCall_key = NetworkClient.getAPI().postFlyRoute(NetworkClient.getBodyNullToken(poiDataVo_pst));
        bodyCall_key.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String message) {
                // closeLoading runs before login is chained, so the follow-up login request runs
                // with the indicator already closed.
                closeLoading();

                PoiKeyVo poiKeyVo = new Gson().fromJson(message, PoiKeyVo.class);
                // When code is 0, login proceeds even if key or salt is empty, though they are
                // stored only when both are non-empty. A non-zero code ends the attempt here with
                // no toast and leaves isLogins false.
                if (poiKeyVo.getCode() == 0) {
                    if (!TextUtils.isEmpty(poiKeyVo.getKey()) && !TextUtils.isEmpty(poiKeyVo.getSalt())) {
                        SharedPrefUserUtil.getInstance(mContent).setPoi(poiKeyVo);
                    }

                    login(phone, password);
                    isLogins = true;
                }
            }

            @Override
            public void failure(String message) {
                Utils.showToast(mContent, message);

                closeLoading();
            }
        }).callCallback);
    }

    /**
     * 登录网络请求
     *
     * @param phone
     * @param password
     */
    private void login(final String phone, String password) {
        LoginVo_pst loginVoS = new LoginVo_pst(phone, password,
                DateUtil.getDate(), Utils.getAppVersion(mContent), "android");
        Call<ResponseBody> loginBodyCall = NetworkClient.getAPI().login(NetworkClient.getBodyNullToken(loginVoS));
        loginBodyCall.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String message) {
                closeLoading();

                // The token is saved only when it is non-empty, but the phone is saved and the
                // home screen opened in every success case.
                LoginVo loginVo = new Gson().fromJson(message, LoginVo.class);
                if (loginVo != null) {
                    if (!TextUtils.isEmpty(loginVo.getUserToken())) {
                        SharedPrefUserUtil.getInstance(mContent).setToken(loginVo.getUserToken());
                    }
                }

                SharedPrefUserUtil.getInstance(mContent).setPhone(phone);

                HomeActivity.push(mContent, HomeActivity.class);
                // Finishing this activity means back from the home screen does not return to the
                // login form.
                LoginActivity.this.finish();
            }

            @Override
            public void failure(String message) {
                // Resetting the flag makes the next attempt, by button or gesture, fetch the key
                // again before logging in.
                isLogins = false;
                AppSingleton.getInstance().resumeKey();
                // Only the password field is cleared; the phone stays so the user can retype just
                // the password.
                mLoginPassword.setText("");

                Utils.showToast(mContent, message);

                closeLoading();
            }
        }).callCallback);
    }
}
