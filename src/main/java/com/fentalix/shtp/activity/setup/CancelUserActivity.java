/*
 * Deletes an account in one of two modes picked by key_bundle_flags: the logged-in user's own
 * account, or another one identified by a resident ID number. The send button validates the ID
 * number, and in own mode also the completed phone, then starts a countdown and requests an SMS
 * code; success enables confirming and locks those fields. Confirming needs both codes and a
 * dialog, then calls cancelUser or cancelOtherAccount, which on success clear user data and open
 * LoginActivity, and on failure reset the timer and fetch a new image code. zjlx, zjhm,
 * isSendNumCode and mTimeCount carry state between these steps.
 */
package com.fentalix.shtp.activity.setup;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fentalix.shtp.MyApplication;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.BaseCodeTimerActivity;
import com.fentalix.shtp.activity.login.LoginActivity;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.AllCapTransformationMethod;
import com.fentalix.shtp.util.CodeInputFilter;
import com.fentalix.shtp.util.ImageUtil;
import com.fentalix.shtp.util.StringUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.BaseVo;
import com.fentalix.shtp.vo.UserInfoVo;
import com.fentalix.shtp.widget.CommonDialog;
import com.nex3z.flowlayout.FlowLayout;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注销账号
 */
public class CancelUserActivity extends BaseCodeTimerActivity {

    /**
     * Both labels are compared with key_bundle_flags, which also becomes the toolbar title, so the
     * caller must pass one of these exact strings. Any other value leaves setData, the lx field in
     * sendCode and the confirm step with no matching branch.
     */
    public static final String zx_own_account = "注销当前账号";
    public static final String zx_other_account = "注销其他账号";

    private EditText idTypeEdt; // 证件类型
    private EditText idTypeNumEdt; // 证件号码
    private View sjhmLayout; // 手机号码布局
    private TextView phoneNumLTv; // 手机号码
    private TextView phoneNumRTv; // 手机号码
    private EditText phoneNumEdt; // 手机号码
    private EditText numCodeEdt; // 数字验证码
    private Button sendCodeBtn; // 发送验证码
    private EditText imgCodeEdt; // 图形验证码
    private ImageView refreshCodeImg; // 刷新验证码
    private TextView zxTips; // 注销提示
    private Button confirmBtn; // 确定注销按钮

    /**
     * Set to true only by a successful SMS send and never cleared. It gates checkInfoBeforeCancel,
     * and it also guarantees that mTimeCount was created before refreshCode uses it.
     */
    private boolean isSendNumCode = false; // 是否发送数字验证码
    /**
     * Keeps refreshVerification from running overlapping image-code requests. Both callbacks clear
     * it, so it stays true only while a request is pending.
     */
    private boolean isRefreshCode = false; // 是否正在请求图形验证码

    /**
     * In own mode setData copies this from the stored user info, and it stays null when none is
     * stored. In other mode it is fixed to A.
     */
    private String zjlx; // 证件类型
    /**
     * Captured from the ID field by checkInfoBeforeSend and sent later as sfzh, without reading
     * the field again at cancel time.
     */
    private String zjhm; // 证件号码

    private TimeCountBut mTimeCount; // 计时器

    @Override
    public int getLayoutId() {
        return R.layout.activity_cancel_user;
    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        setToobar_title(key_bundle_flags);
        initViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshVerification();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        idTypeEdt = (EditText) findViewById(R.id.id_type_et);
        idTypeNumEdt = (EditText) findViewById(R.id.id_card_num_et);
        // 全部转成大写的转换规则
        idTypeNumEdt.setTransformationMethod(new AllCapTransformationMethod());
        sjhmLayout = findViewById(R.id.sjhm_lay);
        FlowLayout fl_CircleLayout = (FlowLayout) findViewById(R.id.mobilephone);
        phoneNumLTv = (TextView) fl_CircleLayout.findViewById(R.id.left_tv);
        phoneNumRTv = (TextView) fl_CircleLayout.findViewById(R.id.right_tv);
        phoneNumEdt = (EditText) fl_CircleLayout.findViewById(R.id.middle_et);
        numCodeEdt = (EditText) findViewById(R.id.num_code_edt);
        sendCodeBtn = (Button) findViewById(R.id.send_code_btn);
        sendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In other mode there is no phone to check, so validation goes straight to the ID
                // number. Own mode first requires the completed phone to match the stored one.
                if (zx_other_account.equals(key_bundle_flags)) { // 注销其他账号
                    checkInfoBeforeSend();
                } else { // 注销当前账号
                    if (checkOldPhone()) {
                        checkInfoBeforeSend();
                    }
                }
            }
        });

        imgCodeEdt = (EditText) findViewById(R.id.img_code_edt);
        refreshCodeImg = (ImageView) findViewById(R.id.refresh_code_iv);
        refreshCodeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshVerification();
            }
        });
        zxTips = (TextView) findViewById(R.id.zx_tips);
        confirmBtn = (Button) findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInfoBeforeCancel();
            }
        });
    }

    /**
     * 设置数据
     */
    private void setData() {
        if (zx_own_account.equals(key_bundle_flags)) { // 注销当前账号
            UserInfoVo infoVo = UserManager.getInstance().getUserInfo();
            if (infoVo != null) {
                idTypeEdt.setText(infoVo.getZjms());
                zjlx = infoVo.getZjlx();
            }
            // A null zjlx falls to the else branch, which gives the 30-character filter with
            // CodeInputFilter(2).
            if ("A".equals(zjlx)) {
                idTypeNumEdt.setFilters(new InputFilter[]{new CodeInputFilter(1), new InputFilter.LengthFilter(18)});
            } else {
                idTypeNumEdt.setFilters(new InputFilter[]{new CodeInputFilter(2), new InputFilter.LengthFilter(30)});
            }
            sjhmLayout.setVisibility(View.VISIBLE);
            phoneNumLTv.setText(""); // 保密处理
            // Only the tail of the stored phone is shown. For 12345678901, substring(7) shows 8901
            // and the user must type 1234567, which the 7-character filter allows. getPhone must
            // return at least 7 characters, or substring throws.
            phoneNumRTv.setText(UserManager.getInstance().getPhone().substring(7));
            phoneNumEdt.setHint("请补全手机号码");
            phoneNumEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
        } else if (zx_other_account.equals(key_bundle_flags)) { // 注销其他账号
            // This mode accepts only resident ID cards, so the type is fixed to A. The phone row
            // is hidden because checkOldPhone is never called in this mode.
            idTypeEdt.setText("居民身份证");
            zjlx = "A";
            idTypeNumEdt.setFilters(new InputFilter[]{new CodeInputFilter(1), new InputFilter.LengthFilter(18)});
            sjhmLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 判断填写的手机号码和当前登录的手机号码是否一致
     *
     * @return 一致返回 true
     */
    private boolean checkOldPhone() {
        // Rebuilds the full number from the left label, the typed middle and the right label. With
        // the left label empty, 1234567 plus 8901 gives 12345678901, which must equal getPhone
        // exactly.
        String inputPhone = phoneNumEdt.getText().toString().trim();
        if (TextUtils.isEmpty(inputPhone)) {
            Utils.showToast(mContent, "请先补全手机号");
            return false;
        }
        String sjhm = phoneNumLTv.getText().toString().trim() + inputPhone + phoneNumRTv.getText().toString().trim();
        if (!sjhm.equals(UserManager.getInstance().getPhone())) {
            Utils.showToast(mContent, "所填手机号和系统中手机号不一致！");
            return false;
        }
        return true;
    }

    /**
     * 发送验证码前校验信息
     */
    private void checkInfoBeforeSend() {
        // The value returned by exChange, not the raw text, is what gets validated and stored in
        // zjhm for the cancel request.
        zjhm = StringUtil.exChange(idTypeNumEdt.getText().toString().trim());
        if (TextUtils.isEmpty(zjhm)) {
            Utils.showToast(mContent, getString(R.string.id_card_cannot_empty));
            return;
        }

        // Only type "A" goes through IDCardValidate, where an empty result means valid. A
        // ParseException is printed and sending stops.
        if ("A".equals(zjlx)) {
            try {
                String error = StringUtil.IDCardValidate(zjhm);
                if (!TextUtils.isEmpty(error)) {
                    Utils.showToast(mContent, error);
                    return;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                Utils.showToast(mContent, "证件号码格式不正确");
                return;
            }
        }

        // The countdown starts before the request so the button changes at once. sendCode's
        // failure and refusal paths stop it.
        countdown();
        sendCode();
    }

    /**
     * 倒计时开始
     */
    private void countdown() {
        // Each send creates a new timer that replaces mTimeCount, so later cancel and onFinish
        // calls act on the latest one.
        sendCodeBtn.setText(getString(R.string.count_down_60));
        mTimeCount = new TimeCountBut(60000, 1000, sendCodeBtn);
        mTimeCount.start();
    }

    /**
     * 请求数字验证码
     */
    private void sendCode() {
        // The phone sent is always the stored login phone, in both modes. lx is 0 in own mode and
        // 1 in other mode, and it is absent for any other flag.
        Map<String, String> map = new HashMap<>();
        map.put("phoneNum", UserManager.getInstance().getPhone());
        map.put("phoneType", Utils.getPhoneType());
        map.put("version", Utils.getPhoneVersionSdk());
        if (zx_own_account.equals(key_bundle_flags)) { // 注销当前账户
            map.put("lx", "0");
        } else if (zx_other_account.equals(key_bundle_flags)) { // 注销其他账户
            map.put("lx", "1");
        }
        NetworkClient.getAPI().sendYzm(NetworkClient.getBodyNullTokenConstKey(map)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                BaseVo sendVo = new Gson().fromJson(result, BaseVo.class);
                // Code 0 counts as sent. The ID and phone fields are then greyed and disabled, so
                // they keep matching zjhm and the checked phone used by the cancel request.
                if (sendVo.getCode() == 0) {
                    isSendNumCode = true;
                    Utils.showToast(mContent, "验证码已发送");
                    idTypeNumEdt.setEnabled(false);
                    idTypeNumEdt.setTextColor(getResources().getColor(R.color.gray));
                    phoneNumEdt.setEnabled(false);
                    phoneNumEdt.setTextColor(getResources().getColor(R.color.gray));
                } else {
                    Utils.showToast(mContent, sendVo.getMsg());
                    // The timer is cancelled and its finish handling is run directly, which ends
                    // the countdown started in checkInfoBeforeSend so the user can request again.
                    mTimeCount.cancel();
                    mTimeCount.onFinish();
                }
            }

            @Override
            public void failure(String msg) {
                Utils.showToast(mContent, msg);
                mTimeCount.cancel();
                mTimeCount.onFinish();
            }
        }).callCallback_const);
    }

    /**
     * 请求图形验证码
     */
    private void refreshVerification() {
        // Returns early while a request is pending, so repeated taps, or an onResume during a
        // load, send only one request.
        if (isRefreshCode) return;
        isRefreshCode = true;
        Map<String, String> map = new HashMap<>();
        map.put("sjhm", UserManager.getInstance().getPhone());
        NetworkClient.getAPI().getYzm(NetworkClient.getBodyString(map)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                isRefreshCode = false;
                try {
                    JSONObject response = new JSONObject(result);
                    // The yzm field holds the image as Base64. getString throws JSONException when
                    // the field is missing, and that case lands in the catch below.
                    String imgStr = response.getString("yzm");
                    if (imgStr != null) {
                        Bitmap bitmap = ImageUtil.base64ToBitmap(imgStr);
                        refreshCodeImg.setImageBitmap(bitmap);
                        refreshCodeImg.setBackgroundColor(getResources().getColor(R.color.white));
                        // The typed code belonged to the previous image, so it is cleared each
                        // time a new image arrives.
                        imgCodeEdt.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A bad response and a network failure both fall back to the line color as the
                    // image background.
                    refreshCodeImg.setBackgroundColor(getResources().getColor(R.color.line));
                }
            }

            @Override
            public void failure(String msg) {
                Utils.showToast(mContent, msg);
                isRefreshCode = false;
                refreshCodeImg.setBackgroundColor(getResources().getColor(R.color.line));
            }
        }).callCallback);
    }

    /**
     * 注销前检验信息
     */
    private void checkInfoBeforeCancel() {
        // The checks run in order and stop at the first problem: the SMS code must have been sent,
        // then both code fields must be non-empty.
        if (!isSendNumCode) {
            Utils.showToast(mContent, getString(R.string.first_send_code));
            return;
        }

        final String numCode = numCodeEdt.getText().toString().trim();
        if (TextUtils.isEmpty(numCode)) {
            Utils.showToast(mContent, getString(R.string.sms_code_cannot_empty));
            return;
        }

        final String imgCode = imgCodeEdt.getText().toString().trim();
        if (TextUtils.isEmpty(imgCode)) {
            Utils.showToast(mContent, getString(R.string.img_code_cannot_empty));
            return;
        }

        if (zx_own_account.equals(key_bundle_flags)) { // 注销当前账号
            // zx_own_tips is a format string filled with the full stored phone, so the dialog
            // names that number.
            String tips = String.format(getString(R.string.zx_own_tips), UserManager.getInstance().getPhone());
            CommonDialog dialog = new CommonDialog(mContent, R.style.MyDialog);
            dialog.setContent(tips).setConfirm(getString(R.string.btn_continue));
            dialog.setListener(new CommonDialog.OnClickListener() {
                @Override
                public void onClick(Dialog dialog) {
                    // The cancel request runs only from the dialog's confirm listener.
                    cancelUser(numCode, imgCode);
                }
            }).show();
        } else if (zx_other_account.equals(key_bundle_flags)) { // 注销其他账号
            CommonDialog dialog = new CommonDialog(mContent, R.style.MyDialog);
            dialog.setContent(getString(R.string.zx_other_tips)).setConfirm(getString(R.string.btn_continue));
            dialog.setListener(new CommonDialog.OnClickListener() {
                @Override
                public void onClick(Dialog dialog) {
                    cancelOtherAccount(numCode, imgCode);
                }
            }).show();
        }
    }

    /**
     * 注销当前账号
     *
     * @param numCode 验证码
     * @param imgCode 图形验证码
     */
    private void cancelUser(String numCode, String imgCode) {
        // showLoading is paired with closeLoading in both callbacks, so the indicator closes
        // whatever the outcome.
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("zjlx", zjlx);
        map.put("sfzh", zjhm);
        map.put("sjhm", UserManager.getInstance().getPhone());
        map.put("code", numCode);
        map.put("tpcode", imgCode);
        NetworkClient.getAPI().cancelUser(NetworkClient.getBodyString(map)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                closeLoading();
                BaseVo baseVo = new Gson().fromJson(result, BaseVo.class);
                // Only code 0 acts: the server message is shown, stored user data is cleared and
                // LoginActivity is opened. Any other code only closes the loading indicator, with
                // no message.
                if (baseVo.getCode() == 0) {
                    Utils.showToast(mContent, baseVo.getMsg());
                    MyApplication.getInstance().clearUserInfoExitAppToLogin();
                    LoginActivity.push(mContent, LoginActivity.class);
                }
            }

            @Override
            public void failure(String msg) {
                closeLoading();
                Utils.showToast(mContent, msg);
                // After a transport failure the user starts over: the SMS field is emptied and a
                // new image code is fetched.
                refreshCode();
            }
        }).callCallback);
    }

    /**
     * Stops the running countdown, empties the SMS code field and requests a new image code.
     * mTimeCount is non-null here because the cancel path is reachable only after isSendNumCode is
     * set, and sendCode sets it after countdown has created the timer.
     */
    private void refreshCode() {
        mTimeCount.cancel();
        mTimeCount.onFinish();
        numCodeEdt.setText("");
        refreshVerification();
    }

    /**
     * 注销其他账号
     *
     * @param numCode 验证码
     * @param imgCode 图形验证码
     */
    private void cancelOtherAccount(String numCode, String imgCode) {
        // Unlike cancelUser, no zjlx is sent, since this mode allows only type A, and the request
        // goes to cancelAccount.
        Map<String, String> map = new HashMap<>();
        map.put("sjhm", "");
        map.put("sfzh", zjhm);
        map.put("code", numCode);
        map.put("tpcode", imgCode);
        NetworkClient.getAPI().cancelAccount(NetworkClient.getBodyString(map)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                closeLoading();
                BaseVo baseVo = new Gson().fromJson(result, BaseVo.class);
                // Success handling matches cancelUser: code 0 clears stored user data and returns
                // to LoginActivity.
                if (baseVo.getCode() == 0) {
                    Utils.showToast(mContent, baseVo.getMsg());
                    MyApplication.getInstance().clearUserInfoExitAppToLogin();
                    LoginActivity.push(mContent, LoginActivity.class);
                }
            }

            @Override
            public void failure(String msg) {
                closeLoading();
                Utils.showToast(mContent, msg);
                refreshCode();
            }
        }).callCallback);
    }
}
