/*
 * Gives activities a countdown timer for a send-code button: each tick disables the button, sets
 * the cancel background and shows the seconds left, and finishing restores the send-code label,
 * the confirm background and the enabled state.
 */
package com.fentalix.shtp.activity;

import android.os.CountDownTimer;
import android.util.TypedValue;
import android.widget.Button;

import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;

public abstract class BaseCodeTimerActivity extends BaseActivity {

    /**
     * Non-static inner class, so it can call the enclosing activity's getString.
     */
    public class TimeCountBut extends CountDownTimer {
        private Button button;

        public TimeCountBut(long millisInFuture, long countDownInterval, Button button) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
            this.button = button;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            button.setEnabled(false);
            button.setBackgroundResource(R.drawable.btn_cancel_bg);
            // Integer division truncates, so 4,999 ms left shows as 4.
            button.setText(String.format(getString(R.string.count_down_sec), "" + millisUntilFinished / 1000));
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        }

        @Override
        public void onFinish() {
            button.setText(getString(R.string.send_code));
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            button.setBackgroundResource(R.drawable.btn_confirm_bg);
            button.setEnabled(true);
        }

    }
}
