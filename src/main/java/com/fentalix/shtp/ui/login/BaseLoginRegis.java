/*
 * Gives login and registration screens a countdown that keeps a verification-code button disabled
 * while it ticks and restores the button when it finishes.
 */
package com.fentalix.shtp.ui.login;

import android.os.CountDownTimer;
import android.widget.Button;

import com.fentalix.shtp.R;
import com.fentalix.shtp.ui.UiBaseActivity;

public class BaseLoginRegis extends UiBaseActivity {
    class TimeCountBut extends CountDownTimer {

        private Button button;

        TimeCountBut(long millisInFuture, long countDownInterval, Button button) {
            super(millisInFuture, countDownInterval);
            this.button = button;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            button.setEnabled(false);
            button.setBackgroundResource(R.drawable.onclick_butt_bg);
            // Integer division drops the fraction, so 59,400 ms left shows "59 秒".
            button.setText(millisUntilFinished / 1000 + " 秒");
        }

        @Override
        public void onFinish() {
            // Resets text, background and enabled state, so a caller can cancel the timer and call
            // this directly to return the button to its idle look.
            button.setText("获取验证码");
            button.setBackgroundResource(R.drawable.register_butt_bg);
            button.setEnabled(true);
        }
    }


}
