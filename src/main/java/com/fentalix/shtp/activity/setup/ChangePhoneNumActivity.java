/*
 * Lets a logged-in user move their account to a new phone number using three server calls. An
 * image code is fetched by refreshVerification when the screen resumes and whenever the image is
 * tapped. To send an SMS code, the user must fill in the hidden middle digits of the stored number
 * and enter a well-formed new one; a successful send sets isSendNumCode and locks both phone
 * fields. Confirming then submits the new number, the SMS code and the image code, and a
 * successful result clears the session and opens the login screen.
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
import com.fentalix.shtp.util.ImageUtil;
import com.fentalix.shtp.util.StringUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.BaseVo;
import com.fentalix.shtp.widget.CommonDialog;
import com.nex3z.flowlayout.FlowLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class ChangePhoneNumActivity extends BaseCodeTimerActivity {

    private EditText oldPhoneEdt;
    private EditText newPhoneEdt;
    private EditText numCodeEdt;
    private EditText imgCodeEdt;
    private Button sendCodeBtn;
    private Button confirmBtn;
    private ImageView refreshCodeImg;
    private TextView oldPhoneLTv,oldPhoneRTv;

    /**
     * Stored phone number, read once in initData; checkOldPhone compares the reassembled number
     * against it.
     */
    private String userPhone;

    /**
     * Becomes true only when the send request returns code 0, and checkInfoBeforeChange refuses to
     * go on until then. Nothing here resets it, so it stays true after a failed change.
     */
    private boolean isSendNumCode = false;
    /**
     * Keeps refreshVerification to one image-code request at a time; both callbacks clear it, so a
     * resume or a tap while a request is pending is ignored.
     */
    private boolean isRefreshCode = false;

    /**
     * Created anew by countdown on every send; the send callbacks and refreshCode end it early.
     */
    private TimeCountBut mTimeCount;

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        setToobar_title("更换手机号");
        initViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        userPhone = UserManager.getInstance().getPhone();
        // Only an 11-character number is split: the left label is emptied and the right label gets
        // characters 7 to 10. For a stored "12345678901", the right label shows "8901" and the
        // user must type "1234567". Any other length leaves both labels as the layout set them.
        if(!TextUtils.isEmpty(userPhone)&&userPhone.length()==11){
            oldPhoneLTv.setText("");
            oldPhoneRTv.setText(userPhone.substring(7));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen loads a fresh image code; isRefreshCode
        // drops the call if one is already pending.
        refreshVerification();
    }

    private void initViews(){
        FlowLayout oldPhoneLayout = findViewById(R.id.mobilephone);
        oldPhoneLTv = oldPhoneLayout.findViewById(R.id.left_tv);
        oldPhoneRTv = oldPhoneLayout.findViewById(R.id.right_tv);
        oldPhoneEdt = oldPhoneLayout.findViewById(R.id.middle_et);
        oldPhoneEdt.setHint("请补全手机号码");
        // Caps the typed part at seven characters, the count that the label split leaves hidden.
        InputFilter[] filters = {new InputFilter.LengthFilter(7)};
        oldPhoneEdt.setFilters(filters);

        newPhoneEdt = findViewById(R.id.new_phone_et);
        numCodeEdt = findViewById(R.id.num_code_edt);
        sendCodeBtn = findViewById(R.id.send_code_btn);
        sendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkOldPhone()){
                    checkInfoBeforeSend();
                }
            }
        });
        imgCodeEdt = findViewById(R.id.img_code_edt);
        refreshCodeImg = findViewById(R.id.refresh_code_iv);
        refreshCodeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshVerification();
            }
        });
        confirmBtn = findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInfoBeforeChange();
            }
        });
    }

    /**
     * Rebuilds the full number as left label, typed digits and right label, and requires an exact
     * match with userPhone. With the example above, typing "1234567" gives "" + "1234567" + "8901"
     * = "12345678901", which passes; a wrong or short entry fails with a toast.
     */
    private boolean checkOldPhone(){
        String oldPhone = oldPhoneEdt.getText().toString().trim();
        if(TextUtils.isEmpty(oldPhone)){
            Utils.showToast(mContent,"请先补全原手机号");
            return false;
        }

        StringBuilder new_sb = new StringBuilder();
        new_sb.append(oldPhoneLTv.getText().toString().trim());
        new_sb.append(oldPhone);
        new_sb.append(oldPhoneRTv.getText().toString().trim());
        String new_sb_code = new_sb.toString();
        if(!new_sb_code.equals(userPhone)){
            Utils.showToast(mContent,"所填手机号和系统中手机号不一致！");
            return false;
        }

        return true;
    }

    private void checkInfoBeforeSend(){
        String newPhone = newPhoneEdt.getText().toString().trim();
        if(TextUtils.isEmpty(newPhone)){
            Utils.showToast(mContent,getString(R.string.new_phone_cannot_empty));
            return;
        }
        // The new number must pass StringUtil.isInteger and have at least 11 characters, so
        // "1234567890" is refused while any longer digit string passes this check.
        if(!StringUtil.isInteger(newPhone)||newPhone.length()<11){
            Utils.showToast(mContent,getString(R.string.phone_num_error));
            return;
        }
        // The countdown starts before the request so the button is busy at once. If the send
        // fails or is refused, the callbacks cancel it and restore the button.
        countdown();
        sendCode(newPhone);
    }

    private void countdown(){
        sendCodeBtn.setText(getString(R.string.count_down_60));
        // 60000 ms in total with a 1000 ms interval gives sixty one-second ticks on sendCodeBtn.
        mTimeCount = new TimeCountBut(60000, 1000,sendCodeBtn);
        mTimeCount.start();
    }

    private void sendCode(String phone){
        Map<String,String> mapobj = new HashMap<>();
        mapobj.put("phoneNum",phone);//更换的新手机号
        mapobj.put("phoneType", Utils.getPhoneType());//手机类型
        mapobj.put("version", Utils.getPhoneVersionSdk());//手机版本号
        mapobj.put("lx", "2");//更换手机号时传2

        // This request builds its body with getBodyNullTokenConstKey and is enqueued on
        // callCallback_const, while the image-code and change requests use getBodyString and
        // callCallback.
        Call<ResponseBody> call = NetworkClient.getAPI().sendYzm(NetworkClient.getBodyNullTokenConstKey(mapobj));
        BaseCallCallback baseCall=new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String responseBody) {
                BaseVo sendVo = new Gson().fromJson(responseBody,BaseVo.class);
                // Only code 0 counts as sent. Locking both phone fields afterwards keeps the
                // number that changePhoneNum later reads equal to the one the SMS code went to.
                if(sendVo.getCode() == 0){
                    Utils.showToast(mContent, "验证码已发送");
                    isSendNumCode = true;
                    oldPhoneEdt.setEnabled(false);
                    oldPhoneEdt.setTextColor(getResources().getColor(R.color.gray));
                    newPhoneEdt.setEnabled(false);
                    newPhoneEdt.setTextColor(getResources().getColor(R.color.gray));
                } else {
                    Utils.showToast(mContent, sendVo.getMsg());
                    // Calling cancel and then onFinish ends the countdown early, so the button
                    // works again right away.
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
        });
        call.enqueue(baseCall.callCallback_const);
    }

    private void refreshVerification() {
        if(isRefreshCode)
            return;

        isRefreshCode = true;
        Map<String,String> mapobj = new HashMap<>();
        // The image code is requested for the stored phone number, not for the new one being
        // entered.
        mapobj.put("sjhm",UserManager.getInstance().getPhone());
        String body=NetworkClient.getBodyString(mapobj);

        Call<ResponseBody> call = NetworkClient.getAPI().getYzm(body);
        BaseCallCallback baseCall=new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String responseBody) {
                isRefreshCode = false;
                try {
                    JSONObject jsonObject=new JSONObject(responseBody);
                    // A missing "yzm" key throws JSONException, and the catch shows the fallback
                    // background instead. isRefreshCode is already cleared by then, so a retry
                    // still works.
                    String codeBase64=jsonObject.getString("yzm");
                    if(codeBase64!=null){
                        Bitmap bitmap=ImageUtil.base64ToBitmap(codeBase64);
                        refreshCodeImg.setImageBitmap(bitmap);
                        refreshCodeImg.setBackgroundColor(getResources().getColor(R.color.white));
                        // A new image makes any text typed for the old one meaningless, so the
                        // field is emptied.
                        imgCodeEdt.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    refreshCodeImg.setBackgroundColor(getResources().getColor(R.color.line));
                }
            }

            @Override
            public void failure(String msg) {
                Utils.showToast(mContent, msg);
                isRefreshCode = false;
                refreshCodeImg.setBackgroundColor(getResources().getColor(R.color.line));
            }
        });
        call.enqueue(baseCall.callCallback);
    }

    private void checkInfoBeforeChange(){
        if(!isSendNumCode){
            Utils.showToast(mContent,getString(R.string.first_send_code));
            return;
        }

        // Read from the field that a successful send disabled, so it holds the number the SMS code
        // was sent to.
        final String newPhone = newPhoneEdt.getText().toString().trim();

        final String numCode = numCodeEdt.getText().toString().trim();
        if(TextUtils.isEmpty(numCode)){
            Utils.showToast(mContent,getString(R.string.code_cannot_empty));
            return;
        }

        final String imgCode = imgCodeEdt.getText().toString().trim();
        if(TextUtils.isEmpty(imgCode)){
            Utils.showToast(mContent,getString(R.string.code_cannot_empty));
            return;
        }

        // The change request goes out only when the user confirms this dialog, whose text includes
        // the new number.
        final CommonDialog dialog = new CommonDialog(mContent, R.style.MyDialog);
        dialog.setContent(String.format(getString(R.string.confirm_change_phone_num),newPhone))
                .setConfirm(getString(R.string.btn_continue));
        dialog.setListener(new CommonDialog.OnClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                changePhoneNum(newPhone,numCode,imgCode);
            }
        }).show();
    }

    private void changePhoneNum(String newPhone,String numCode,String imgCode){
        // Both callbacks close this loading indicator before doing anything else.
        showLoading();

        Map<String,String> mapobj = new HashMap<>();
        // The "sfzh" entry comes from UserManager.getZjhm, not from any field on this screen.
        mapobj.put("sfzh",UserManager.getInstance().getZjhm());
        mapobj.put("newsjhm",newPhone);
        mapobj.put("code",numCode);
        mapobj.put("tpcode",imgCode);
        String body= NetworkClient.getBodyString(mapobj);

        Call<ResponseBody> call = NetworkClient.getAPI().updateUserSjhm(body);
        BaseCallCallback baseCall=new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String responseBody) {
                closeLoading();
                BaseVo baseVo=new Gson().fromJson(responseBody, BaseVo.class);
                // Only code 0 has an effect: stored user info is cleared and the login screen is
                // pushed, so the user must log in again. A non-zero code leaves the form as it
                // was.
                if(baseVo.getCode()==0){
                    Utils.showToast(mContent, baseVo.getMsg());
                    MyApplication.getInstance().clearUserInfoExitAppToLogin();
                    LoginActivity.push(mContent,LoginActivity.class);
                }
            }

            @Override
            public void failure(String msg) {
                closeLoading();
                Utils.showToast(mContent, msg);
                // refreshCode ends the countdown, empties the SMS code field and loads a new
                // image. isSendNumCode and the locked phone fields stay as they were.
                refreshCode();
            }
        });
        call.enqueue(baseCall.callCallback);
    }

    private void refreshCode(){
        // mTimeCount cannot be null here. This path runs only from changePhoneNum, which needs
        // isSendNumCode to be true, and that is set only after countdown has created the timer.
        mTimeCount.cancel();
        mTimeCount.onFinish();
        numCodeEdt.setText("");
        refreshVerification();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_phone_num;
    }

}
