/*
 * Shows the signed-in user's profile and runs identity verification. On start, if the stored
 * user_xydj_key is "3", it fills the fields from values held by AppSingleton; otherwise it fetches
 * the user by phone number and lets refreshUI decide which fields stay editable. A button press
 * flows through authenticate (local checks), getVerifyToken (server token), startAuthenticate (the
 * RPSDK flow) and updateStatus (reports the outcome), and a later queryUserInfoNew reloads the
 * profile. Each successful fetch replaces userInfoVo, writes its non-empty fields through
 * SharedPrefUserUtil and posts an UpdateUserInfoEvent.
 */
package com.fentalix.shtp.ui.setup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.security.rp.RPSDK;
import com.google.gson.Gson;
import com.fentalix.shtp.AppSingleton;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.event.UpdateUserInfoEvent;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.IDCard;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.SharedPrefUserUtil;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.UserInfoVo;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;

public class MyInfoActivity extends BaseActivity {

    private static final String TAG = "MyInfoActivity";

    private EditText mName, mPhone, mIdType, mId, mType, mDate;
    private LinearLayout mDateLayout;
    private View mDateView;
    private Button mAuthenticateBtn;

    /**
     * Last user record parsed from a getUser reply. It is replaced on every successful fetch and
     * read by refreshUI.
     */
    private UserInfoVo userInfoVo;

    /**
     * Environment passed to RPSDK.initialize in onAfterCreate.
     */
    private static final RPSDK.RPSDKEnv ONLINE = RPSDK.RPSDKEnv.RPSDKEnv_ONLINE;
    private static final RPSDK.RPSDKEnv DAILY = RPSDK.RPSDKEnv.RPSDKEnv_DAILY;


    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_my_info);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        initActionById(getWindow().getDecorView());
        setToobar_title("\u6211\u7684\u4fe1\u606f");
        initViews();

        // A stored "3" skips the network, and setUserUI renders the locked state from cached
        // AppSingleton values. Any other value, including the empty default, fetches fresh data
        // and initializes RPSDK. Only this branch initializes RPSDK, and startAuthenticate later
        // relies on it.
        if (!"3".equals(SharedPrefUtil.getString("user_xydj_key", ""))) {
            queryUserInfo();
            RPSDK.initialize(ONLINE, mContent);
        } else {
            setUserUI();
        }
    }

    private void initViews() {
        mName = (EditText) findViewById(R.id.my_name);
        mPhone = (EditText) findViewById(R.id.my_phone);
        // Prefilled so the phone field shows a value before the server reply arrives and refreshUI
        // overwrites it.
        mPhone.setText(AppSingleton.getInstance().getPhone());
        mIdType = (EditText) findViewById(R.id.id_type);
        mId = (EditText) findViewById(R.id.my_id);
        mType = (EditText) findViewById(R.id.my_type);
        mDate = (EditText) findViewById(R.id.my_date);
        mDateLayout = (LinearLayout) findViewById(R.id.date_layout);
        mDateView = findViewById(R.id.date_view);
        mAuthenticateBtn = (Button) findViewById(R.id.authenticate_btn);
        mAuthenticateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                authenticate();
            }
        });
    }

    /**
     * Renders the locked state from AppSingleton alone: every field is disabled, and the button is
     * greyed, unclickable and labelled authenticate_end. It matches the "3" branch of refreshUI
     * but needs no server reply.
     */
    private void setUserUI() {
        mName.setText(AppSingleton.getXm());
        mName.setEnabled(false);
        mPhone.setText(AppSingleton.getPhone());
        mPhone.setEnabled(false);
        mIdType.setEnabled(false);

        mId.setEnabled(false);
        String zjhm = AppSingleton.getZjhm();
        // Masks the last six characters. For example, "ABCDEFGHIJ" becomes "ABCD******". A value
        // shorter than six characters is replaced entirely by "******", and an empty value leaves
        // the field untouched.
        if (!TextUtils.isEmpty(zjhm)) {
            StringBuilder sb = new StringBuilder(zjhm);
            if (zjhm.length() >= 6) {
                String type = sb.replace(zjhm.length() - 6, zjhm.length(), "******").toString();
                mId.setText(type);
            } else {
                mId.setText("******");
            }
        }
        mType.setEnabled(false);
        mType.setText(getString(R.string.user_type_people));
        mDate.setEnabled(false);
        mDate.setText(AppSingleton.getRzsj());

        mDateLayout.setVisibility(View.VISIBLE);
        mDateView.setVisibility(View.VISIBLE);
        mAuthenticateBtn.setBackgroundColor(getResources().getColor(R.color.gray_60));
        mAuthenticateBtn.setClickable(false);
        mAuthenticateBtn.setText(getString(R.string.authenticate_end));
    }

    /**
     * Fetches the user by phone number asynchronously. Until the reply arrives, the views keep the
     * state set up in initViews.
     */
    private void queryUserInfo() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("sjhm", AppSingleton.getInstance().getPhone());

        Call<ResponseBody> call = NetworkClient.getAPI().getUser(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                userInfoVo = new Gson().fromJson(result, UserInfoVo.class);

                if (userInfoVo != null) {
                    refreshUI();

                    // Only non-empty fields are stored, so a blank value in the reply leaves the
                    // previously saved one in place.
                    if (!TextUtils.isEmpty(userInfoVo.getXm())) {
                        SharedPrefUserUtil.getInstance(mContent).setXm(userInfoVo.getXm());
                    }
                    if (!TextUtils.isEmpty(userInfoVo.getZjhm())) {
                        SharedPrefUserUtil.getInstance(mContent).setZjmh(userInfoVo.getZjhm());
                    }
                    if (!TextUtils.isEmpty(userInfoVo.getXydj())) {
                        SharedPrefUserUtil.getInstance(mContent).setXydj(userInfoVo.getXydj());
                    }
                    if (!TextUtils.isEmpty(userInfoVo.getRzsj())) {
                        SharedPrefUserUtil.getInstance(mContent).setRzsj(userInfoVo.getRzsj());
                    }
                    // Posted after the preference writes, so subscribers that reload user data see
                    // the stored values.
                    EventBus.getDefault().post(new UpdateUserInfoEvent());
                }

            }

            @Override
            public void failure(String error) {
                Utils.showToast(mContent, error);
            }
        }).callCallback);
    }

    /**
     * Picks one of three screens from the reply. xydj "3" gives the locked, verified view.
     * Otherwise shzt "0" gives a frozen, in-progress view, and any other shzt leaves the button
     * open for an attempt. Phone, ID type, user type and date are disabled in every case.
     */
    private void refreshUI() {
        if (userInfoVo != null) {
            String name = userInfoVo.getXm();
            if (!TextUtils.isEmpty(name)) {
                mName.setText(name);
                // Moves the cursor to the end of the filled name so further typing appends.
                mName.setSelection(name.length());
            }
            mPhone.setText(userInfoVo.getSjhm());
            mPhone.setEnabled(false);
            mIdType.setEnabled(false);
            String zjhm = userInfoVo.getZjhm();

            mType.setEnabled(false);
            mDate.setEnabled(false);

            // Same locked presentation as setUserUI, but built from the reply, with the ID masked
            // the same way.
            if ("3".equals(userInfoVo.getXydj())) {
                mName.setEnabled(false);
                mId.setEnabled(false);
                if (!TextUtils.isEmpty(zjhm)) {
                    StringBuilder sb = new StringBuilder(zjhm);
                    if (zjhm.length() >= 6) {
                        String type = sb.replace(zjhm.length() - 6, zjhm.length(), "******").toString();
                        mId.setText(type);
                    } else {
                        mId.setText("******");
                    }
                }
                mType.setText(getString(R.string.user_type_people));
                mDate.setText(userInfoVo.getRzsj());

                mDateLayout.setVisibility(View.VISIBLE);
                mDateView.setVisibility(View.VISIBLE);
                mAuthenticateBtn.setBackgroundColor(getResources().getColor(R.color.gray_60));
                mAuthenticateBtn.setClickable(false);
                mAuthenticateBtn.setText(getString(R.string.authenticate_end));
            } else {
                // Outside the "3" state the full ID is shown unmasked, because authenticate reads
                // this field's text and sends it on.
                mId.setText(zjhm);

                mDateLayout.setVisibility(View.GONE);
                mDateView.setVisibility(View.GONE);

                if ("2".equals(userInfoVo.getXydj())) {
                    mType.setText(getString(R.string.user_type_name));
                } else {
                    mType.setText(getString(R.string.user_type_normal));
                }

                // shzt "0" freezes name and ID and disables the button with the authenticate_ing
                // label. Any other value makes the button clickable with authenticate_start.
                if ("0".equals(userInfoVo.getShzt())){
                    mName.setEnabled(false);
                    mId.setEnabled(false);
                    mAuthenticateBtn.setBackgroundColor(getResources().getColor(R.color.gray_60));
                    mAuthenticateBtn.setClickable(false);
                    mAuthenticateBtn.setText(getString(R.string.authenticate_ing));
                }else{
                    // Set explicitly because an earlier refresh in this activity may have made the
                    // button unclickable.
                    mAuthenticateBtn.setClickable(true);
                    mAuthenticateBtn.setText(getString(R.string.authenticate_start));
                }

            }
        }
    }

    /**
     * 实名认证
     */
    private void authenticate() {
        // Each check shows a toast and returns, so at most one message appears. No request is sent
        // until name, phone and ID are all non-blank after trimming.
        final String xm = mName.getText().toString().trim();
        String sjhm = mPhone.getText().toString().trim();
        String zjhm = mId.getText().toString().trim();

        if (TextUtils.isEmpty(xm)) {
            Utils.showToast(mContent, getString(R.string.name_cannot_empty));
            return;
        }

        if (TextUtils.isEmpty(sjhm)) {
            Utils.showToast(mContent, getString(R.string.phone_cannot_empty));
            return;
        }

        if (TextUtils.isEmpty(zjhm)) {
            Utils.showToast(mContent, getString(R.string.id_card_cannot_empty));
            return;
        }
        String errorInfo = "";
        // A lower-case x is turned into X before validation. sfzh holds that normalized value,
        // which is validated here and sent on to getVerifyToken.
        zjhm = zjhm.replaceAll("x", "X");
        final String sfzh = zjhm;
        try {
            errorInfo = IDCard.IDCardValidate(zjhm);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A non-blank message from IDCardValidate is shown as is and stops the flow. A blank
        // result lets the token request go ahead.
        if (!TextUtils.isEmpty(errorInfo.trim())) {
            Utils.showToast(mContent, errorInfo);
            return;
        }
        getVerifyToken(xm, sfzh);
    }

    /**
     * 获取验证token，身份证号，姓名
     */
    private void getVerifyToken(final String xm, final String sfzh) {
        // Shows loading for the duration of the request. Both callbacks close it before doing
        // anything else.
        showLoading();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("xm", xm);
        map.put("sfzh", sfzh);

        Call<ResponseBody> call = NetworkClient.getAPI().getVerifyToken(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String data) {
                closeLoading();
                try {
                    // If the reply has no verifyToken key, getString throws, and the exception
                    // message is shown as a toast without starting RPSDK. A null message is shown
                    // as "null".
                    JSONObject jsonObject = new JSONObject(data);
                    String verifyToken = jsonObject.getString("verifyToken");
                    startAuthenticate(verifyToken, xm, sfzh);
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showToast(mContent, String.valueOf(e.getMessage()));
                }
            }

            @Override
            public void failure(String error) {
                closeLoading();
                Utils.showToast(mContent, error);
            }
        }).callCallback);
    }

    /**
     * @param verifyToken 用户的验证ID
     */
    private void startAuthenticate(String verifyToken, final String xm, final String sfzh) {
        // Hands the token to RPSDK and maps the result to a zt code for updateStatus: AUDIT_PASS
        // sends "1", AUDIT_FAIL sends "2" and AUDIT_IN_AUDIT sends "0". AUDIT_NOT only shows a
        // toast and reports nothing.
        RPSDK.start(verifyToken, mContent, new RPSDK.RPCompletedListener() {
            @Override
            public void onAuditResult(RPSDK.AUDIT audit) {
                Log.i(TAG, "audit:" + audit);
                if (audit == RPSDK.AUDIT.AUDIT_PASS) {
                    Utils.showToast(mContent, getString(R.string.audit_pass));
                    updateStatus(xm, sfzh, "1");
                } else if (audit == RPSDK.AUDIT.AUDIT_FAIL) {
                    //认证不通过
                    Utils.showToast(mContent, getString(R.string.audit_fail));
                    updateStatus(xm, sfzh, "2");
                } else if (audit == RPSDK.AUDIT.AUDIT_NOT) {
                    //未认证
                    Utils.showToast(mContent, getString(R.string.audit_not));
                } else if (audit == RPSDK.AUDIT.AUDIT_IN_AUDIT) {
                    //认证中
                    Utils.showToast(mContent, getString(R.string.audit_in_audit));
                    updateStatus(xm, sfzh, "0");
                }
            }
        });
    }

    /**
     * Reports the outcome with name, ID and zt. Only zt "0" or "1" triggers a profile reload, so
     * after "2" the screen keeps its current state.
     */
    private void updateStatus(final String xm, String zjhm, final String zt) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("xm", xm);
        map.put("sfzh", zjhm);
        map.put("zt", zt);

        Call<ResponseBody> call = NetworkClient.getAPI().updateStatus(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String data) {
                if ("0".equals(zt) || "1".equals(zt)) {
                    queryUserInfoNew();
                }
            }

            @Override
            public void failure(String error) {
                Utils.showToast(mContent, error);
            }
        }).callCallback);
    }

    /**
     * Same request and handling as queryUserInfo, run after a status update so refreshUI applies
     * the xydj and shzt now held by the server.
     */
    private void queryUserInfoNew() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("sjhm", AppSingleton.getInstance().getPhone());

        Call<ResponseBody> call = NetworkClient.getAPI().getUser(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                userInfoVo = new Gson().fromJson(result, UserInfoVo.class);

                if (userInfoVo != null) {
                    refreshUI();

                    if (!TextUtils.isEmpty(userInfoVo.getXm())) {
                        SharedPrefUserUtil.getInstance(mContent).setXm(userInfoVo.getXm());
                    }
                    if (!TextUtils.isEmpty(userInfoVo.getZjhm())) {
                        SharedPrefUserUtil.getInstance(mContent).setZjmh(userInfoVo.getZjhm());
                    }
                    if (!TextUtils.isEmpty(userInfoVo.getXydj())) {
                        SharedPrefUserUtil.getInstance(mContent).setXydj(userInfoVo.getXydj());
                    }
                    if (!TextUtils.isEmpty(userInfoVo.getRzsj())) {
                        SharedPrefUserUtil.getInstance(mContent).setRzsj(userInfoVo.getRzsj());
                    }
                    EventBus.getDefault().post(new UpdateUserInfoEvent());
                }

            }

            @Override
            public void failure(String error) {
                Utils.showToast(mContent, error);
            }
        }).callCallback);
    }
}
