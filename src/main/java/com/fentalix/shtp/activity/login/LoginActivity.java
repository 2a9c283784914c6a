/*
 * Drives a login screen with three routes: a stored gesture pattern that replays the saved phone
 * and password, phone or ID-card credentials entered in two fragments, and an Alipay
 * authorization. The credential and gesture routes first call getPoi, which asks the server for a
 * key and salt and stores them in UserManager, then login, which posts the credentials and on code
 * 0 stores the token and user info before opening NewMainActivity or a face check. The Alipay
 * route needs the static isAgree flag and runtime permissions, fetches signed auth parameters,
 * runs AuthTask on a worker thread and hands the result back through mHandler to aliPayLogin and
 * then the no-argument getPoi. The activity also forces its resources back to the default font
 * scale.
 */
package com.fentalix.shtp.activity.login;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.alipay.sdk.app.AuthTask;
import com.am.gesturelocklib.widget.GestureLockView;
import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.main.NewMainActivity;
import com.fentalix.shtp.alipay.AuthResult;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.AppKeyMgr;
import com.fentalix.shtp.manager.IdentifyUserManager;
import com.fentalix.shtp.manager.PermissionManager;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.Constant;
import com.fentalix.shtp.util.ImageUtil;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.LoginVo;
import com.fentalix.shtp.vo.PoiKeyVo;
import com.fentalix.shtp.vo.UserInfoVo;
import com.fentalix.shtp.vo.req.LoginAccount;
import com.fentalix.shtp.vo.vo_pst.PhoneInfo;
import com.fentalix.shtp.widget.CommonDialog;
import com.yanzhenjie.permission.PermissionListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class LoginActivity extends BaseActivity implements LoginListener {
    private FragmentManager manager;
    private CheckBox cb_rule;

    /**
     * 手势登录
     */
    protected boolean isLogins = false;   // 是否正在登陆

    /**
     * Type codes passed to getPoi, login and startIdentifyUser; only TYPE_ZJHM changes behaviour
     * there, and every other value takes the username path.
     */
    protected final static int TYPE_SHOUSHI = 0;
    protected final static int TYPE_PHONE = 1;   // 手机登录
    protected final static int TYPE_ZJHM = 2;    // 身份证号登录
    private LinearLayout login_shoushi_layout;
    private LinearLayout login_mima_layout;
    private ImageView mLoginHeadImg;
    private TextView mSignTelNum;
    private GestureLockView mDrawPwdView;
    /**
     * Counts wrong gesture attempts for this activity instance; it is only ever incremented, so
     * once five failures are reached the gesture pad stays replaced by the password layout.
     */
    private int failCount = 0;
    private ImageView ivLogo;
    private TextView mShengyuCount; // 剩余尝试机会
    private TextView mMobileLoginTips; // 手机号登录 tips

    private TextView mForgetPwdBtn;    // 忘记密码
    private TextView mRegisterBtn;     // 立即注册
    private static final String TAG = "LoginActivity";
    private FrameLayout login_mode_frag;

    private LinearLayout phone_tab;
    private TextView phone_title;
    private View phone_index;
    private LinearLayout idcard_tab;
    private TextView idcard_title;
    private View idcard_index;

    /**
     * Parsed from the "phone_info" preference in initData; it stays null when that preference is
     * empty and is then sent as a null phoneInfo value by both getPoi variants.
     */
    private PhoneInfo infoVo;

    /**
     * 支付宝login
     */
    private static final int SDK_AUTH_FLAG = 1;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage and the aliPayLogin call it makes run there, even though the auth result is
     * produced on the worker thread started in authV2.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The message obj is the Map returned by AuthTask.authV2.
            if (msg.what == SDK_AUTH_FLAG) {
                @SuppressWarnings("unchecked")
                AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);

                // Any result other than status "9000" together with result code "200" is dropped
                // without a toast, so a cancelled or failed authorization leaves the screen
                // unchanged.
                String resultStatus = authResult.getResultStatus();

                // 判断resultStatus 为“9000”且result_code
                // 为“200”则代表授权成功
                if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                    // 获取授权码
                    String  webauth_token = authResult.getAuthCode();
                    // Only the auth code is forwarded; aliPayLogin exchanges it with the server
                    // for a session.
                    aliPayLogin(webauth_token);
                }
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void bindView() {
        // setData, called from initData, reads the layouts, text views and fragments assigned by
        // these two calls, so they must have run first.
        initViews();
        initShouShiViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setData();
        // getPoi and the no-argument getPoi both send whatever this parse produced.
        String info = SharedPrefUtil.getString("phone_info", "");
        if(!TextUtils.isEmpty(info)){
            infoVo=new Gson().fromJson(info, PhoneInfo.class);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isAgree is static, so it would otherwise outlive this screen; clearing it means the next
        // LoginActivity starts without consent until its checkbox fires.
        isAgree = false;
    }

    /**
     * Written only by the cb_rule listener and onDestroy; requestPermission refuses the Alipay
     * route while it is false.
     */
    public static boolean isAgree = false; // 是否同意服务协议

    private void initViews() {
        setStatusBarFullTransparent();
        ivLogo = (ImageView) findViewById(R.id.iv_logo);
        login_mima_layout = (LinearLayout) findViewById(R.id.login_mima);
        phone_tab=(LinearLayout) findViewById(R.id.phone_tab);
        phone_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Index 0 selects the phone fragment.
                setCurrLoginMode(0);
            }
        });
        phone_title=(TextView) findViewById(R.id.phone_title);
        phone_index=findViewById(R.id.phone_index);
        idcard_tab=(LinearLayout) findViewById(R.id.idcard_tab);
        idcard_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Index 1 selects the ID-card fragment.
                setCurrLoginMode(1);
            }
        });
        idcard_title=(TextView) findViewById(R.id.idcard_title);
        idcard_index=findViewById(R.id.idcard_index);
        login_mode_frag=(FrameLayout) findViewById(R.id.login_mode_frag);
        //注册
        mRegisterBtn = (TextView) findViewById(R.id.register_but);
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.push(mContent, RegisterActivity.class);
            }
        });
        //忘记密码
        mForgetPwdBtn = (TextView) findViewById(R.id.forget_passwrod);
        mForgetPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetPwdActivity.push(mContent, ForgetPwdActivity.class);
            }
        });
        // Both fragments are added to the same container and stay attached; setCurrLoginMode only
        // toggles which one is shown, so each keeps its views and state when the user switches
        // tabs.
        manager = getSupportFragmentManager();
        phoneLoginFrag = new PhoneLoginFragment();
        IDCardLoginFrag = new IDCardLoginFragment();
        manager.beginTransaction().add(R.id.login_mode_frag, phoneLoginFrag).commit();
        manager.beginTransaction().add(R.id.login_mode_frag, IDCardLoginFrag).commit();

        cb_rule = findViewById(R.id.cb_rule);
        cb_rule.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isAgree) {
                // The listener parameter shadows the static field, hence the class-qualified
                // assignment.
                LoginActivity.isAgree = isAgree;
            }
        });
        // 设置部分文字点击事件
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder("已阅读并同意《示例平台APP服务协议》\n及《隐私政策》");
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(ContextCompat.getColor(mContent, R.color.lightblue));
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(ContextCompat.getColor(mContent, R.color.lightblue));
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NoticeActivity.push(mContent, NoticeActivity.class, "service_agreement", "");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NoticeActivity.push(mContent, NoticeActivity.class, "privacy_clause", "");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // Offsets are char indices into the builder text, end exclusive: 6 to 19 covers the first
        // title from its 《 to its 》 at index 18, leaving the newline at 19 plain; 21 to 27 covers
        // 《隐私政策》 through index 26, the last character.
        spanBuilder.setSpan(clickableSpan1, 6, 19, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spanBuilder.setSpan(clickableSpan2, 21, 27, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // The colour spans reuse the same ranges, so exactly the clickable text turns light blue;
        // updateDrawState above removes the underline a ClickableSpan draws by default.
        spanBuilder.setSpan(colorSpan1, 6, 19, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spanBuilder.setSpan(colorSpan2, 21, 27, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        cb_rule.setText(spanBuilder);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        cb_rule.setMovementMethod(LinkMovementMethod.getInstance());
        ll_zfblogin=findViewById(R.id.ll_zfblogin);
        // Starts the chain requestPermission, authV2, AuthTask, mHandler, aliPayLogin, getPoi().
        ll_zfblogin.setOnClickListener(v -> {
            requestPermission();
        });
    }

    private LinearLayout ll_zfblogin;
    /**
     * 初始化手势密码页面
     */
    private void initShouShiViews() {
        login_shoushi_layout = (LinearLayout) findViewById(R.id.login_shoushi);
        mLoginHeadImg = (ImageView) findViewById(R.id.login_head_img);
        mSignTelNum = (TextView) findViewById(R.id.sign_tel_num);
        mShengyuCount = (TextView) findViewById(R.id.shengyu_count_tv);
        mMobileLoginTips = (TextView) findViewById(R.id.mobile_login_tv);
        // Switches this screen from gesture to password mode and always lands on the phone tab.
        mMobileLoginTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 手机号登录
                login_shoushi_layout.setVisibility(View.GONE);
                login_mima_layout.setVisibility(View.VISIBLE);
                setCurrLoginMode(0);
            }
        });

        mDrawPwdView = (GestureLockView) findViewById(R.id.draw_pwd_view);

        // The stored gesture pattern becomes the view's key, with "no" used when none is saved.
        mDrawPwdView.setKey(SharedPrefUtil.getString(AppKeyMgr.getGestruePwdKey(), "no"));
        mDrawPwdView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {

            @Override
            public void OnGestureFinish(boolean isSuccess, String pwd) {
                if (isSuccess) {
                    showToast(mContent, getString(R.string.verificate_success));

                    // 登录
                    String phone = SharedPrefUtil.getString("user_phone_key", "");
                    String password = SharedPrefUtil.getString("user_pwd_key", "");
                    LoginAccount loginVo = new LoginAccount(phone, password);
                    // The first successful gesture requests the key first; once isLogins is true,
                    // a repeated gesture goes straight to login using the key already stored.
                    if (!isLogins) {
                        getPoi(TYPE_SHOUSHI, loginVo);
                    } else {
                        login(TYPE_SHOUSHI, loginVo);
                    }

                } else {
                    showToast(mContent, getString(R.string.password_error));
                    // 手势密码错误5次，需要重新输入密码登录
                    failCount++;
                    // Remaining tries are 5 minus failures: after the third wrong pattern the text
                    // shows 2, and at the fifth it shows 0 and the branch below hides the gesture
                    // pad.
                    mShengyuCount.setText(String.format(getString(R.string.pwd_sign_residue_number), "" + (5 - failCount)));
                    mShengyuCount.setVisibility(View.VISIBLE);
                    if (5 - failCount <= 0) {
                        login_shoushi_layout.setVisibility(View.GONE);
                        login_mima_layout.setVisibility(View.VISIBLE);
                        setCurrLoginMode(0);
                    }
                }
            }
        });
    }

    /**
     * 测试代码，修改服务地址
     */
    private void initChangeTestIP() {
        ivLogo.setOnClickListener(new View.OnClickListener() {
            final static long DURATION = 3000;
            final static int COUNTS = 5;
            long[] mHits = new long[COUNTS];

            @Override
            public void onClick(View v) {
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
                    final EditText etIP = new EditText(mContent);
                    etIP.setText(SharedPrefUtil.getString("testIP", "203.0.113.10:8081"));
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContent);
                    builder.setTitle("测试服务器地址切换");
                    LinearLayout layout = new LinearLayout(mContent);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.addView(etIP);
                    builder.setView(layout);
                    builder.setNegativeButton("取消", null);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String ip = etIP.getText().toString().trim();
                            SharedPrefUtil.putString("testIP", TextUtils.isEmpty(ip) ? "203.0.113.10:8081" : ip);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 延时重启应用
                                    Intent mStartActivity = getPackageManager().getLaunchIntentForPackage(getApplication().getPackageName());
                                    PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, mStartActivity, PendingIntent.FLAG_ONE_SHOT);
                                    AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, mPendingIntent);
                                    System.exit(0);
                                }
                            }, 500);
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    /**
     * 设置数据
     */
    private void setData() {
        // Gesture mode is chosen only when the open-gesture preference is true; otherwise the
        // password layout and phone tab are shown.
        if (SharedPrefUtil.getBoolean(AppKeyMgr.isOpenGestruePwdKey(), false)) {
            // 开启手势密码走手势登录
            login_shoushi_layout.setVisibility(View.VISIBLE);
            login_mima_layout.setVisibility(View.GONE);

            mSignTelNum.setText(SharedPrefUtil.getString("user_phone_key", ""));

            // 显示头像
            String headImg = SharedPrefUtil.getString(AppKeyMgr.getUserHeadImgKey(), "");
            if (!TextUtils.isEmpty(headImg)) {
                // The head image is stored as a Base64 string; a null decode result leaves the
                // layout's default image in place.
                Bitmap decodeByteArray = ImageUtil.base64ToBitmap(headImg);
                if (decodeByteArray != null)
                    mLoginHeadImg.setImageBitmap(decodeByteArray);
            }

        } else {
            // 走密码登录
            login_shoushi_layout.setVisibility(View.GONE);
            login_mima_layout.setVisibility(View.VISIBLE);
            setCurrLoginMode(0);
        }
    }
    //声明手机号登录、证件号登录的Fragment
    private PhoneLoginFragment phoneLoginFrag;
    private IDCardLoginFragment IDCardLoginFrag;
    /**
     * 0 shows the phone fragment and 1 the ID-card fragment, recolouring the tab titles and moving
     * the indicator to match; any other index changes nothing. Each show and hide is a separate
     * transaction, and commit applies them asynchronously.
     */
    private void setCurrLoginMode(int index){
        switch (index){
            case 0:
                manager.beginTransaction().show(phoneLoginFrag).commit();
                manager.beginTransaction().hide(IDCardLoginFrag).commit();
                phone_title.setTextColor(getResources().getColor(R.color.main_bg));
                phone_index.setVisibility(View.VISIBLE);
                idcard_title.setTextColor(getResources().getColor(R.color.gray));
                idcard_index.setVisibility(View.INVISIBLE);
                break;
            case 1:
                manager.beginTransaction().hide(phoneLoginFrag).commit();
                manager.beginTransaction().show(IDCardLoginFrag).commit();
                phone_title.setTextColor(getResources().getColor(R.color.gray));
                phone_index.setVisibility(View.INVISIBLE);
                idcard_title.setTextColor(getResources().getColor(R.color.main_bg));
                idcard_index.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void getPoi(final int type, final LoginAccount loginVo) {
        // The loading indicator stays up through login; closeLoading runs on every failure path
        // here and in login's callbacks, and at the start of login's success callback.
        showLoading();
        // resumeKey is called before each key request and again whenever login fails or the
        // upgrade dialog is dismissed.
        UserManager.getInstance().resumeKey();
        Map<String, Object> map = new HashMap<>();
        // ID-card logins send the ID number under phoneNum; phone and gesture logins send the
        // username.
        if (TYPE_ZJHM == type) {
            map.put("phoneNum", loginVo.getZjhm());
        } else {
            map.put("phoneNum", loginVo.getUsername());
        }
        map.put("phoneType", Utils.getPhoneType());
        map.put("version", Utils.getPhoneVersionSdk());
        map.put("phoneInfo",infoVo);
        NetworkClient.getAPI().getPoiAndroid(NetworkClient.getBodyNullTokenConstKey(map)).enqueue(new BaseCallCallback
                (mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String info) {
                // Code 0 continues to login even if key or salt is empty; the stored key is only
                // replaced when both are present.
                PoiKeyVo poiKeyVo = new Gson().fromJson(info, PoiKeyVo.class);
                if (poiKeyVo.getCode() == 0) {
                    if (!TextUtils.isEmpty(poiKeyVo.getKey()) && !TextUtils.isEmpty(poiKeyVo.getSalt()))
                        UserManager.getInstance().setPoiKey(poiKeyVo);
                    login(type, loginVo);
                    isLogins = true;
                } else {
                    closeLoading();
                    showToast(mContent, "请求出错！");
                }
            }

            @Override
            public void failure(String info) {
                closeLoading();
                showToast(mContent, info);
            }
        }).callCallback);
    }

    @Override
    public void login(final int type, final LoginAccount loginVo) {
        Map<String, Object> map = new HashMap<>();
        // bbh and the constant "android" go with every login; the identity fields and the endpoint
        // depend on type.
        map.put("password", loginVo.getPassword());
        map.put("bbh", Utils.getAppVersion(mContent));
        map.put("phoneType", "android");
        Call<ResponseBody> call;
        if (TYPE_ZJHM == type) {
            map.put("zjlx", loginVo.getZjlx());
            map.put("zjhm", loginVo.getZjhm());
            // ID-card logins post zjlx and zjhm to zjLogin; every other type posts username to
            // login.
            call = NetworkClient.getAPI().zjLogin(NetworkClient.getBodyNullToken(map));
        } else {
            map.put("username", loginVo.getUsername());
            call = NetworkClient.getAPI().login(NetworkClient.getBodyNullToken(map));
        }
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String info) {
                closeLoading();
                // This local shadows the request argument; from here on loginVo is the parsed
                // response.
                LoginVo loginVo = new Gson().fromJson(info, LoginVo.class);
                if (loginVo.getCode() == 0) {
                    if (!TextUtils.isEmpty(loginVo.getUserToken()))
                        UserManager.getInstance().setToken(loginVo.getUserToken());
                    String id = loginVo.getYhid();
                    String name = loginVo.getXm();
                    String phone = loginVo.getSjhm();
                    String zjlx = loginVo.getZjlx();
                    String zjhm = loginVo.getSfzh();
                    String xydj = loginVo.getXydj();
                    UserInfoVo userInfoVo = new UserInfoVo(id, name, phone, zjlx, zjhm, xydj);
                    UserManager.getInstance().setUserInfo(userInfoVo);
                    // Login type 2 marks a credential or gesture login; aliPayLogin stores 1 for
                    // the Alipay route.
                    SharedPrefUtil.putInt("user_login_type", 2);
                    // A face check is required only when xydj is exactly "3" and replaceSb is "1";
                    // the flag is set before the check and cleared by startIdentifyUser only on
                    // success, so a failed check leaves it set.
                    if (String.valueOf(3).equals(loginVo.getXydj())
                            && "1".equals(loginVo.getReplaceSb())) {
                        // 认证等级为3，且需要验证更换手机号，需要进行一次人脸识别确认
                        SharedPrefUtil.putBoolean("change_phone_rz_fail_key", true);
                        startIdentifyUser(type);
                    } else {
                        NewMainActivity.push(mContent, NewMainActivity.class);
                        finish();
                    }
                } else if (66 == loginVo.getCode()) {
                    // 强制升级
                    String message = loginVo.getMsg();
                    if (TextUtils.isEmpty(message)) {
                        message = getResources().getString(R.string.dialog_isupdate_force);
                    }
                    CommonDialog dialog = new CommonDialog(LoginActivity.this, R.style.MyDialog);
                    dialog.setCancelable(false);
                    dialog.setContent(message)
                            .setConfirm(getResources().getString(R.string.dialog_update_from_web))
                            .setListener(new CommonDialog.OnClickListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("http://download.example/app"));
                                    startActivity(intent);
                                }
                            })
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Dismissing the dialog resets the key and isLogins so the
                                    // next attempt repeats getPoi.
                                    UserManager.getInstance().resumeKey();
                                    isLogins = false;
                                }
                            });
                    dialog.show();
                } else {
                    // Other codes only toast the server message when it is non-empty; isLogins and
                    // the stored key are left as they are.
                    String message = loginVo.getMsg();
                    if (!TextUtils.isEmpty(message))
                        showToast(mContent, message);
                }
            }

            @Override
            public void failure(String info) {
                closeLoading();
                showToast(mContent, info);
                // A transport failure resets the key and isLogins so the next attempt starts again
                // from getPoi.
                UserManager.getInstance().resumeKey();
                isLogins = false;
            }
        }).callCallback);
    }

    /**
     * 变更手机号人脸识别重验
     */
    private void startIdentifyUser(int type) {
        // The two strings handed to IdentifyUserManager depend only on type: ID-card logins send
        // "2" and "2", others "2" and "1". Success clears the change-phone flag and opens the main
        // screen; failure only shows the message and keeps the user here.
        String zjlx = "2";
        String zjhm = "1";
        if (TYPE_ZJHM == type) {
            zjlx = "2";
            zjhm = "2";
        }
        IdentifyUserManager identifyUserManager = new IdentifyUserManager(mContent, zjlx, zjhm);
        identifyUserManager.setInterUpdate(new IdentifyUserManager.IdentifyResult() {
            @Override
            public void success(String message) {
                SharedPrefUtil.remove("change_phone_rz_fail_key");
                NewMainActivity.push(mContent, NewMainActivity.class);
                finish();
            }

            @Override
            public void failure(String message) {
                showToast(mContent, message);
            }
        });
        identifyUserManager.startChangePhoneIdentify();
    }

    /**
     * 请求支付宝 SDK 所需的权限
     */
    private static final int REQUEST_PERMS_CODE = 1002;

    private void requestPermission() {
        // 用户同意用户服务服务协议
        if (!isAgree) {
            Utils.showToast(mContent, getString(R.string.you_should_agree_to_service_agreement));
            return;
        }

        new PermissionManager(mContent, Constant.PERMS_PHONE_AND_STORAGE)
                .startCheckPermsAll(REQUEST_PERMS_CODE, new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantPermissions) {
                        authV2();
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        showToast(mContent, "无法获取支付宝 SDK 所需的权限, 请到系统设置开启");
                    }
                });
    }

    public void authV2() {
        Map<String, Object> map = new HashMap<>();
        // Fixed request parameter; the response carries the info and sign strings that AuthTask
        // needs.
        map.put("alipay", "LjklUbJQCdQ=");
        NetworkClient.getAPI().getAlipayIdKey(NetworkClient.getBodyNullTokenConstKey(map)).enqueue(new BaseCallCallback
                (mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String str) {
                final JSONObject obj;
                // getString throws JSONException when sign or info is absent; that is caught below
                // and only logged, so the user sees no message.
                try {
                    obj = new JSONObject(str);
                    final String sign = obj.getString("sign");
                    final String info = obj.getString("info");
                    // An empty sign or info stops the flow with a toast.
                    if (sign.isEmpty() || info.isEmpty()) {
                        showToast(mContent, "请求出错！");
                        return;
                    }
                    // info and sign are joined with "&" into the single order string passed to
                    // AuthTask; the call blocks until the user finishes, so it runs on its own
                    // thread and the result Map is posted to mHandler.
                    Runnable authRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // 构造AuthTask 对象
                            AuthTask authTask = new AuthTask(LoginActivity.this);
                            // 调用授权接口，获取授权结果
                            Map<String, String> result = authTask.authV2(info + "&" + sign, true);
                            Message msg = new Message();
                            msg.what = SDK_AUTH_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };

                    // 必须异步调用
                    Thread authThread = new Thread(authRunnable);
                    authThread.start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(String info) {
                showToast(mContent, info);
            }
        }).callCallback_const);
    }

    /**
     * Exchanges the auth code for a session; on code 0 it stores the token and user info the same
     * way login does, marks login type 1 and calls the no-argument getPoi, which opens
     * NewMainActivity. Non-zero codes toast the server message, and no loading indicator is shown
     * on this route.
     */
    private void aliPayLogin(String auth_code) {
        Map<String, Object> map = new HashMap<>();
        map.put("auth_code", auth_code);
        NetworkClient.getAPI().alipayLogin(NetworkClient.getBodyNullTokenConstKey(map)).enqueue(new BaseCallCallback
                (mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String info) {
                LoginVo loginVo = new Gson().fromJson(info, LoginVo.class);
                if (loginVo.getCode() == 0) {
                    if (!TextUtils.isEmpty(loginVo.getUserToken()))
                        UserManager.getInstance().setToken(loginVo.getUserToken());
                    String id = loginVo.getYhid();
                    String name = loginVo.getXm();
                    String phone = loginVo.getSjhm();
                    String zjlx = loginVo.getZjlx();
                    String zjhm = loginVo.getSfzh();
                    String xydj = loginVo.getXydj();
                    UserInfoVo userInfoVo = new UserInfoVo(id, name, phone, zjlx, zjhm, xydj);
                    UserManager.getInstance().setUserInfo(userInfoVo);

                    SharedPrefUtil.putInt("user_login_type", 1);
                    getPoi();
                } else {
                    showToast(mContent, loginVo.getMsg());
                }
            }

            @Override
            public void failure(String info) {
                showToast(mContent, info);
            }
        }).callCallback_const);
    }

    /**
     * Key request after an Alipay login: phoneNum is the zjhm that aliPayLogin just stored through
     * setUserInfo, so this must run after it. The main screen opens only on code 0, and the stored
     * key is replaced only when both key and salt are present.
     */
    public void getPoi() {
        Map<String, Object> map = new HashMap<>();
        map.put("phoneNum", UserManager.getInstance().getZjhm());
        map.put("phoneType", Utils.getPhoneType());
        map.put("version", Utils.getPhoneVersionSdk());
        map.put("phoneInfo",infoVo);
        NetworkClient.getAPI().getPoiAndroid(NetworkClient.getBodyNullTokenConstKey(map)).enqueue(new BaseCallCallback
                (mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String info) {
                PoiKeyVo poiKeyVo = new Gson().fromJson(info, PoiKeyVo.class);
                if (poiKeyVo.getCode() == 0) {
                    if (!TextUtils.isEmpty(poiKeyVo.getKey()) && !TextUtils.isEmpty(poiKeyVo.getSalt()))
                        UserManager.getInstance().setPoiKey(poiKeyVo);
                    NewMainActivity.push(mContent, NewMainActivity.class);
                    finish();
                } else {
                    showToast(mContent, "请求出错！");
                }
            }

            @Override
            public void failure(String info) {
                showToast(mContent, info);
            }
        }).callCallback_const);
    }

    private static void showAlert(Context ctx, String info) {
        showAlert(ctx, info, null);
    }

    private static void showAlert(Context ctx, String info, DialogInterface.OnDismissListener onDismiss) {
        new AlertDialog.Builder(ctx)
                .setMessage(info)
                .setPositiveButton("确定", null)
                .setOnDismissListener(onDismiss)
                .show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any non-default font scale triggers getResources, whose override resets the
        // configuration before the superclass handles the change.
        if (newConfig.fontScale != 1) // 非默认值
            getResources();

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        // Every resources lookup passes through here: when fontScale differs from 1, for example
        // 1.3 from system settings, a default Configuration with fontScale 1 is applied through
        // updateConfiguration, so later text sizes ignore the user's scale setting.
        Resources res = super.getResources();
        if (res.getConfiguration().fontScale != 1) { // 非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults(); // 设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }
}
