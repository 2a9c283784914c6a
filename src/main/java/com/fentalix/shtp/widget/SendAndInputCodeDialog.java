/*
 * Shows a dialog where the user requests a verification code for a phone number and then types it
 * in. Tapping the send button starts a 60-second countdown and posts the phone number, device
 * details and code type to the send endpoint. While the countdown runs, the button is disabled and
 * shows the seconds left; a rejected or failed send stops the countdown and restores the button
 * early. Confirm needs non-empty input, then stops the timer, dismisses and passes the trimmed
 * code to the listener; cancel does the same without a code. The chained setters must run before
 * the dialog is first shown, because onCreate reads the tip and auto-send flag.
 */
package com.fentalix.shtp.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.BaseVo;

import java.util.HashMap;
import java.util.Map;

public class SendAndInputCodeDialog extends Dialog {
    /**
     * Both callbacks run after the dialog has been dismissed, and onClickYes only ever receives a
     * trimmed, non-empty code.
     */
    public interface OnClickListener {
        public void onClickYes(View v, String inputCode);

        public void onClickNo(View v);
    }

    private TextView mConfirmBtn, mCancelBtn;
    private TextView inputTipTv;
    private EditText codeEdt;
    private Button sendCodeBtn;
    private Context context;
    private String sendPhone;
    private TimeCount timer;
    private String tips = "";
    /**
     * Fraction of the display width given to the dialog in onCreate; on a 1080 px wide display
     * this gives 864 px.
     */
    private double sWidth = 0.8;
    private double sHeight = 0.35;
    private SendAndInputCodeDialog.OnClickListener listener;
    // true：对话框创建时自动发送验证码
    private boolean isSend = false;
    //发送验证码类型
    private String yzmlx;

    /**
     * yzmlx is passed unchanged as the "lx" field of each send request.
     */
    public SendAndInputCodeDialog(Context context, String sendPhone, String yzmlx) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.sendPhone = sendPhone;
        this.yzmlx = yzmlx;
    }

    public SendAndInputCodeDialog setListener(SendAndInputCodeDialog.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public SendAndInputCodeDialog setInputTip(String tips) {
        this.tips = tips;
        return this;
    }

    public SendAndInputCodeDialog autoSendOnComeIn(boolean isSend) {
        this.isSend = isSend;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_send_input_code);

        inputTipTv = (TextView) findViewById(R.id.input_tips);
        // An empty tip falls back to the default prompt, with the phone number formatted into it.
        if (TextUtils.isEmpty(tips)) {
            inputTipTv.setText(String.format(context.getString(R.string.input_receive_code), sendPhone));
        } else {
            inputTipTv.setText(tips);
        }

        codeEdt = (EditText) findViewById(R.id.code_edt);
        //新建计时器
        timer = new TimeCount(60000, 1000);

        sendCodeBtn = (Button) findViewById(R.id.send_code_btn);
        sendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer starts before the request, so its first tick disables the button while
                // the send is still pending.
                timer.start();
                sendCode();
            }
        });
        // performClick runs the same handler, so an automatic send also starts the countdown; it
        // must come after the listener is attached.
        if (isSend) sendCodeBtn.performClick();

        mConfirmBtn = (TextView) findViewById(R.id.confirm);
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputCode = codeEdt.getText().toString().trim();
                if (TextUtils.isEmpty(inputCode)) {
                    Utils.showToast(context, context.getString(R.string.code_cannot_empty));
                    return;
                }
                // cancel stops further ticks but does not call onFinish, so it is called directly
                // to re-enable the button and restore its text and style.
                timer.cancel();
                timer.onFinish();
                dismiss();
                if (listener != null) {
                    listener.onClickYes(v, inputCode);
                }
            }
        });
        mCancelBtn = (TextView) findViewById(R.id.cancel);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                timer.cancel();
                timer.onFinish();
                dismiss();
                if (listener != null) {
                    listener.onClickNo(v);
                }
            }
        });
        // Only the width is set from the display; the height is left to the layout.
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        Window window = this.getWindow();
        WindowManager.LayoutParams p = window.getAttributes(); //获取对话框当前的参数值
        window.setGravity(Gravity.CENTER);
        p.width = (int) (d.getWidth() * sWidth);
        window.setAttributes(p); //设置生效
    }

    public void show() {
        // Showing is skipped when the Activity is finishing, so no window is added to an Activity
        // on its way out.
        if (context != null && !((Activity) context).isFinishing()) {
            super.show();
        }
    }

    public void dismiss() {
        // Dismissing is skipped under the same condition as show.
        if (context != null && !((Activity) context).isFinishing()) {
            super.dismiss();
        }
    }

    private void sendCode() {
        // Request body sent to the send endpoint: phone number, device type, SDK version and code
        // type.
        Map<String, String> data = new HashMap<>();
        data.put("phoneNum", sendPhone);
        data.put("phoneType", Utils.getPhoneType());
        data.put("version", Utils.getPhoneVersionSdk());
        data.put("lx", yzmlx);
        NetworkClient.getAPI().sendYzm(NetworkClient.getBodyNullTokenConstKey(data)).enqueue(new BaseCallCallback(context, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String jsonString) {
                // The JSON reply is parsed into BaseVo to read its code and message.
                BaseVo result = new Gson().fromJson(jsonString, BaseVo.class);
                // Code 0 confirms the send. Any other code shows the server message and resets
                // the countdown.
                if (result.getCode() == 0) {
                    Utils.showToast(context, "验证码已发送");
                } else {
                    Utils.showToast(context, result.getMsg());
                    timer.cancel();
                    timer.onFinish();
                }
            }

            @Override
            public void failure(String msg) {
                // A network failure shows its message and resets the button, the same way a
                // rejected send does.
                Utils.showToast(context, msg);
                //结束计时器
                timer.cancel();
                timer.onFinish();
            }
        }).callCallback_const);
    }

    /**
     * 定义一个倒计时的内部类
     */
    public class TimeCount extends CountDownTimer {
        //设置计时器最大数额和间隔时间
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        //每隔一个countDownInterval调用
        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeBtn.setEnabled(false);
            sendCodeBtn.setBackgroundResource(R.drawable.btn_cancel_bg);
            // Integer division truncates the remaining time, so 42999 ms left is shown as 42.
            sendCodeBtn.setText(String.format(context.getString(R.string.count_down_sec), "" + millisUntilFinished / 1000));
            sendCodeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        }

        //结束
        @Override
        public void onFinish() {
            // Restores the send state, including the 12 sp text size that replaces the 11 sp used
            // during the countdown.
            sendCodeBtn.setText(context.getString(R.string.send_code_again));
            sendCodeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            sendCodeBtn.setBackgroundResource(R.drawable.btn_confirm_bg);
            sendCodeBtn.setEnabled(true);
        }
    }
}
