/*
 * Handles registration by checking the phone, password, confirmation, notice agreement and SMS
 * code on the device before posting a sign-up request. The send-code button starts a 60-second
 * countdown through TimeCountBut as soon as the phone passes its check, and a failed send ends the
 * countdown early. Tapping the agreement text opens NoticeActivity with the register flag. A
 * successful sign-up shows a toast and closes the screen, while failures only show the server
 * message.
 */
package com.fentalix.shtp.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fentalix.shtp.MyApplication;
import com.fentalix.shtp.R;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.ui.BaseCodeTimerActivity;
import com.fentalix.shtp.util.Constant;
import com.fentalix.shtp.util.DateUtil;
import com.fentalix.shtp.util.StringUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.vo_pst.PoiDataVo_pst;
import com.fentalix.shtp.vo.vo_pst.SignUoVo_pst;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class RegisterActivity extends BaseCodeTimerActivity {
    private static final String TAG = "RegisterActivity";
    private EditText phoneEdt;
    private EditText passwordEdt;
    private EditText password2Edt;
    private EditText codesEdt;
    private CheckBox checkBox;
    private TextView checkBoxTxt;
    private Button sendCodesBut;
    /**
     * Assigned only in countdown, so it is replaced on every send; the send failure callback
     * always runs after countdown and therefore sees a non-null instance.
     */
    private TimeCountBut mTimeCount;
    private Button registerConfirmBt;
    private Button registerCancelBt;
    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_register);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        initActionById(getWindow().getDecorView());
        setToobar_title("注册");
        initViews();
        // Called during creation, after the views are wired and before any button can start a
        // request, passing Constant.Key and Constant.Salt to the application instance.
        MyApplication.getInstance().setUserKey(Constant.Key, Constant.Salt);
    }

    private void initViews(){
        phoneEdt = (EditText)findViewById(R.id.phone_edt);
        passwordEdt = (EditText)findViewById(R.id.password_edt);
        password2Edt = (EditText)findViewById(R.id.password_2_edt);
        codesEdt = (EditText)findViewById(R.id.codes_edt);
        checkBox = (CheckBox)findViewById(R.id.checkBox);
        checkBoxTxt = (TextView)findViewById(R.id.checkBox_txt);
        checkBoxTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the notice with tag_1, which hides its confirm bar, so the user returns
                // here with back; the checkbox is not ticked by this.
                NoticeActivity.push(mContent,NoticeActivity.class,NoticeActivity.tag_1,"");
            }
        });
        sendCodesBut = (Button)findViewById(R.id.send_codes_but);
        sendCodesBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCode();
            }
        });
        registerConfirmBt = (Button)findViewById(R.id.register_confirm_bt);
        registerConfirmBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm();
            }
        });
        registerCancelBt = (Button)findViewById(R.id.register_cancel_bt);
        registerCancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 发送验证码
     */
    private void sendCode(){
        String phone = phoneEdt.getText().toString().trim();
        // Phone check shared with confirm: empty input, input that StringUtil.isInteger rejects,
        // or fewer than 11 characters is refused, so a 10-digit number gets the number-error
        // toast. Longer input is not rejected here.
        if(TextUtils.isEmpty(phone)){
            Utils.showToast(mContent,getString(R.string.phone_cannot_empty));
        }else if(!StringUtil.isInteger(phone) || phone.length() < 11){
            Utils.showToast(mContent,getString(R.string.phone_num_error));
        }else{
            PoiDataVo_pst poiDataVo = new PoiDataVo_pst(phone, Utils.getPhoneType(),Utils.getVersion(mContent), DateUtil.getDate());
            // The countdown starts before the request is queued, so the button shows the timer at
            // once while the request is still pending.
            countdown();
            Call<ResponseBody> call = NetworkClient.getAPI().sendSmsCode(NetworkClient.getBodyNullToken(poiDataVo));
            call.enqueue(new BaseCallCallback<ResponseBody>(mContent,new BaseCallCallback.InterfaceCall() {
                @Override
                public void success(String message) {
                    Utils.getMsgShow(mContent,message);
                }

                @Override
                public void failure(String message) {
                    Utils.showToast(mContent,message);
                    // cancel stops further ticks, and calling onFinish directly runs the
                    // end-of-countdown handling now, so the user need not wait out the 60 seconds
                    // to ask again.
                    mTimeCount.cancel();
                    mTimeCount.onFinish();
                }
            }).callCallback);
        }
    }
    private void countdown() {
        sendCodesBut.setText(getString(R.string.count_down_60));
        // 60000 ms in total with 1000 ms ticks gives 60 one-second steps, matching the
        // count_down_60 text set just before.
        mTimeCount = new TimeCountBut(60000L, 1000, sendCodesBut);
        mTimeCount.start();
    }
    /**
     * 注册确认
     */
    private void confirm(){
        // Checks run in a fixed order, and the first failure shows its toast and stops: phone,
        // password, confirmation, agreement checkbox, then code. The code is only required to be
        // non-empty.
        String phone = phoneEdt.getText().toString().trim();
        if(TextUtils.isEmpty(phone)){
            Utils.showToast(mContent,getString(R.string.phone_cannot_empty));
        }else if(!StringUtil.isInteger(phone) || phone.length() < 11){
            Utils.showToast(mContent,getString(R.string.phone_num_error));
        }else{
            String password_1 = passwordEdt.getText().toString().trim();
            // Password rules apply after trimming: the length must be 8 to 16 inclusive (7 or 17
            // characters fail), and the password is then refused when StringUtil.isInteger or
            // StringUtil.isLetter reports true for it.
            if(TextUtils.isEmpty(password_1)){
                Utils.showToast(mContent,getString(R.string.pwd_cannot_empty));
            }else if(password_1.length() < 8 || password_1.length() > 16){
                Utils.showToast(mContent,getString(R.string.pwd_num_limit));
            }else if(StringUtil.isInteger(password_1)){
                Utils.showToast(mContent,getString(R.string.pwd_cannot_digit));
            }else if(StringUtil.isLetter(password_1)){
                Utils.showToast(mContent,getString(R.string.pwd_cannot_abc));
            }else{
                String password_2 = password2Edt.getText().toString().trim();
                if(TextUtils.isEmpty(password_2)){
                    Utils.showToast(mContent,getString(R.string.confirm_pwd_cannot_empty));
                }else if(!password_1.equals(password_2)){
                    Utils.showToast(mContent,getString(R.string.confirm_pwd_not_same));
                }else if(!checkBox.isChecked()){
                    Utils.showToast(mContent,getString(R.string.agree_register_notice));
                }else{
                    String code = codesEdt.getText().toString().trim();
                    if(TextUtils.isEmpty(code)){
                        Utils.showToast(mContent,getString(R.string.code_cannot_empty));
                    }else{
                        // password_2 is sent, which equals password_1 at this point, along with
                        // the date from DateUtil.getDate as in the send-code request.
                        SignUoVo_pst signUoVo_pst = new SignUoVo_pst(phone, password_2, code, DateUtil.getDate());
                        Call<ResponseBody> call = NetworkClient.getAPI().signUp(NetworkClient.getBodyNullToken(signUoVo_pst));
                        call.enqueue(new BaseCallCallback<ResponseBody>(mContent, new BaseCallCallback.InterfaceCall() {
                            @Override
                            public void success(String message) {
                                // On success only a toast is shown before the screen closes;
                                // nothing here logs the user in or stores the new account.
                                Utils.showToast(mContent,getString(R.string.register_success));
                                finish();
                            }

                            @Override
                            public void failure(String message) {
                                Utils.showToast(mContent,message);
                            }
                        }).callCallback);
                    }
                }
            }
        }
    }
}
