/*
 * Shows the signed-in user's profile and starts real-person verification through a web page. For a
 * verified user, initData takes the cached profile from UserManager; otherwise it fetches the
 * profile with getUser, caches it and posts UpdateUserInfoEvent. refreshUserInfo then decides
 * which fields are filled, masked, editable or hidden, based on xydj and shzt. The verify button
 * runs a camera permission check; checkRenZheng then validates the name and id number and asks for
 * confirmation, and goToRenZheng opens the web page with those values.
 */
package com.fentalix.shtp.activity.setup;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.web.WebALiRZActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.event.UpdateUserInfoEvent;
import com.fentalix.shtp.manager.PermissionManager;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.CodeInputFilter;
import com.fentalix.shtp.util.Constant;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.UserInfoVo;
import com.fentalix.shtp.widget.CommonDialog;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class MyInfoActivity extends BaseActivity {
    private static final String TAG = "MyInfoActivity";

    private EditText mName;
    private EditText mPhone;
    private EditText mRegisterData;
    private EditText mLoginTime;
    private EditText mIdType;
    private EditText mIdNum;
    private EditText mUserType;
    private EditText mRzDate;
    private LinearLayout rzDateLayout;
    private Button mAuthenticateBtn;
    private TextView mOtherRenzheng;

    /**
     * Profile shown on screen; refreshUserInfo reads it and checkRenZheng writes the confirmed id
     * number back into it.
     */
    private UserInfoVo userInfoVo;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_info;
    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        setToobar_title("我的信息");
        initViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        if (UserManager.getInstance().isVerifyUser()) {//已实名认证就无法设置信息
            // A verified user skips the network request and sees whatever UserManager already
            // holds.
            userInfoVo = UserManager.getInstance().getUserInfo();
            refreshUserInfo();
            return;
        }
        queryUserInfo();
    }

    private void initViews() {
        rzDateLayout = findViewById(R.id.rzdate_layout);
        mName = findViewById(R.id.my_name);
        mPhone = findViewById(R.id.my_phone);
        // Filled from UserManager here so the phone shows before any profile arrives;
        // refreshUserInfo later overwrites it with getSjhm.
        mPhone.setText(UserManager.getInstance().getPhone());
        mRegisterData = findViewById(R.id.my_register_date);
        mLoginTime = findViewById(R.id.my_login_time);
        mIdType = findViewById(R.id.id_type);
        mIdNum = findViewById(R.id.my_id);
        mUserType = findViewById(R.id.my_type);
        mRzDate = findViewById(R.id.my_date);
        mAuthenticateBtn = findViewById(R.id.authenticate_btn);
        // Setting a click listener makes the button clickable again, so the setClickable(false)
        // calls in refreshUserInfo only hold if they run after this line.
        mAuthenticateBtn.setOnClickListener(view -> {
            checkPermission();
        });

        mOtherRenzheng = findViewById(R.id.other_renzheng);
        mOtherRenzheng.setOnClickListener(v -> {
            MyOtherRZActivity.push(mContent, MyOtherRZActivity.class);
        });
    }

    private void queryUserInfo() {
        showLoading();

        Map<String, String> map = new HashMap<>();
        map.put("sjhm", UserManager.getInstance().getPhone());
        String body = NetworkClient.getBodyString(map);
        Call<ResponseBody> call = NetworkClient.getAPI().getUser(body);
        BaseCallCallback baseCall = new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String responseBody) {
                closeLoading();
                // Gson returns null for an empty body, hence the null check; only a non-null
                // result is cached, shown and broadcast.
                userInfoVo = new Gson().fromJson(responseBody, UserInfoVo.class);
                if (userInfoVo != null) {
                    UserManager.getInstance().setUserInfo(userInfoVo);
                    refreshUserInfo();
                    // Tells subscribers on the default EventBus that the cached profile was
                    // replaced.
                    EventBus.getDefault().post(new UpdateUserInfoEvent());
                }
            }

            @Override
            public void failure(String msg) {
                closeLoading();
                Utils.showToast(mContent, msg);
            }
        });
        call.enqueue(baseCall.callCallback);
    }

    /**
     * Expects userInfoVo to be set. An xydj of "3" locks every field, masks the id and shows the
     * verification date. Otherwise, an shzt of "0" locks the fields but shows the full id. Any
     * other combination leaves the name and id editable so verification can start.
     */
    private void refreshUserInfo() {
        mName.setText(userInfoVo.getXm());
        mPhone.setText(userInfoVo.getSjhm());
        mRegisterData.setText(userInfoVo.getRksj());
        mLoginTime.setText(userInfoVo.getDlsj());
        if ("3".equals(userInfoVo.getXydj())) {
            mName.setEnabled(false);
            mIdType.setText(userInfoVo.getZjms());
            mIdType.setEnabled(false);
            mIdNum.setText(hideSomeNum(userInfoVo.getZjhm()));
            mIdNum.setEnabled(false);
            mUserType.setText(getString(R.string.user_type_people));
            rzDateLayout.setVisibility(View.VISIBLE);
            mRzDate.setText(userInfoVo.getRzsj());
            mRzDate.setEnabled(false);
            mAuthenticateBtn.setBackgroundColor(getResources().getColor(R.color.gray_60));
            mAuthenticateBtn.setClickable(false);
            mAuthenticateBtn.setText(getString(R.string.authenticate_end));
            mOtherRenzheng.setVisibility(View.GONE);
        } else {
            rzDateLayout.setVisibility(View.GONE);
            if ("2".equals(userInfoVo.getXydj())) {
                mUserType.setText(getString(R.string.user_type_name));
            } else {
                mUserType.setText(getString(R.string.user_type_normal));
            }

            if ("0".equals(userInfoVo.getShzt())) {//审核中
                mName.setEnabled(false);
                mIdType.setText(userInfoVo.getZjms());
                mIdType.setEnabled(false);
                mIdNum.setText(userInfoVo.getZjhm());
                mIdNum.setEnabled(false);
                mAuthenticateBtn.setBackgroundColor(getResources().getColor(R.color.gray_60));
                mAuthenticateBtn.setClickable(false);
                mAuthenticateBtn.setText(getString(R.string.authenticate_ing));
                mOtherRenzheng.setVisibility(View.GONE);
            } else {
                mName.setEnabled(true);
                mIdType.setEnabled(false);
                mIdNum.setEnabled(true);
                // Replaces any filters the id field had with CodeInputFilter(1) plus a cap of 18
                // characters.
                InputFilter[] filters = {new CodeInputFilter(1),new InputFilter.LengthFilter(18)};
                mIdNum.setFilters(filters);
                mAuthenticateBtn.setClickable(true);
                mAuthenticateBtn.setText(getString(R.string.authenticate_start));
                mOtherRenzheng.setVisibility(View.VISIBLE);
            }
        }

    }

    // Masks the last six digits; numbers shorter than six are fully masked
    private String hideSomeNum(String idNum) {
        // An 18-character value keeps its first 12 characters and ends in "******"; a null or
        // empty value gives an empty string.
        if (TextUtils.isEmpty(idNum)) {
            return "";
        }
        if (idNum.length() < 6) {
            return "******";
        }
        return new StringBuilder(idNum).replace(idNum.length() - 6, idNum.length(), "******").toString();
    }

    private void checkPermission() {
        // checkRenZheng is handed to PermissionManager as the callback for the camera permission
        // check rather than being called directly.
        PermissionManager mPermissionManager = new PermissionManager(mContent, Constant.PERMS_CAMERA, () -> {
            checkRenZheng();
        });
        mPermissionManager.startCheckPerms();
    }

    private void checkRenZheng() {
        final String xm = mName.getText().toString().trim();
        if (TextUtils.isEmpty(xm)) {
            Utils.showToast(mContent, getString(R.string.name_cannot_empty));
            return;
        }

        final String sfzh = mIdNum.getText().toString().trim();
        if (TextUtils.isEmpty(sfzh)) {
            Utils.showToast(mContent, getString(R.string.id_card_cannot_empty));
            return;
        }


        CommonDialog dialog = new CommonDialog(this, R.style.MyDialog);
        // Touches outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContent(getString(R.string.confirm_user_info_right))
                .setListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        goToRenZheng(xm, sfzh);
                        // The confirmed id number is written into the cached profile after the web
                        // page is opened; if no profile was loaded, nothing is cached.
                        if (userInfoVo != null) {
                            userInfoVo.setZjhm(sfzh);
                            UserManager.getInstance().setUserInfo(userInfoVo);
                        }
                    }
                }).show();
    }

    private void goToRenZheng(String xm, String sfzh) {
        Map<String, String> map = new HashMap<>();
        map.put("xm", xm);
        map.put("sjhm", UserManager.getInstance().getPhone());
        map.put("sfzh", sfzh);
        map.put("rzlx", "3");
        // The final URL is the base URL + "page/renzheng.jsp?date=<current
        // millis>&param=<getH5Param of the map>"; the timestamp gives every request a distinct
        // URL.
        StringBuilder url = new StringBuilder(NetworkClient.getURL()).append("page/renzheng.jsp");
        url.append("?date=").append(System.currentTimeMillis()).append("&param=").append(NetworkClient.getH5Param(map));
        push(mContent, WebALiRZActivity.class, "实人认证", url.toString());
    }
}
