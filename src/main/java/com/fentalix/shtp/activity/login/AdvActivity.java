/*
 * Shows a splash advert picked at random from twenty drawables, counts down four seconds on a skip
 * label, then sends the user to login or the main screen. bindView starts a CountDownTimer. When
 * the timer finishes or the label is tapped, the handler cancels the timer, clears the field and
 * calls enterHomeActivity. enterHomeActivity picks the next screen from stored login data and
 * intent extras, then closes this screen.
 */
package com.fentalix.shtp.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.main.NewMainActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.util.SharedPrefUtil;

import java.util.Random;

public class AdvActivity extends BaseActivity {

    private ImageView llImg;
    private TextView mTvCount;
    private CountDownTimer timer;
    /**
     * Total countdown in milliseconds, 4000; with the 1000 ms interval below the label updates
     * about once a second.
     */
    private int millisInFuture = 1000 * 4;

    private static final int[] imgs = new int[]{
            R.drawable.adv_01, R.drawable.adv_02, R.drawable.adv_03, R.drawable.adv_04, R.drawable.adv_05,
            R.drawable.adv_06, R.drawable.adv_07, R.drawable.adv_08, R.drawable.adv_09, R.drawable.adv_10,
            R.drawable.adv_11, R.drawable.adv_12, R.drawable.adv_13, R.drawable.adv_14, R.drawable.adv_15,
            R.drawable.adv_16, R.drawable.adv_17, R.drawable.adv_18, R.drawable.adv_19, R.drawable.adv_20,
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_adv;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void bindView() {
        setStatusBarFullTransparent();//设置状态栏透明

        llImg = findViewById(R.id.ll_adv_img);
        Random random = new Random();
        // nextInt(imgs.length) returns 0 to 19, so every index is in range and each advert can
        // appear.
        llImg.setBackgroundResource(imgs[random.nextInt(imgs.length)]);

        mTvCount = findViewById(R.id.tv_count);


        timer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 2999 ms left shows as 2 s.
                mTvCount.setText("跳过 " + millisUntilFinished / 1000 + " s");
            }

            @Override
            public void onFinish() {
                // The skip tap and onDestroy also null timer; checking it here means the next
                // screen opens once, not twice.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                    enterHomeActivity();
                }
            }
        };
        timer.start();

        mTvCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                    enterHomeActivity();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Stops the timer if the screen closes first, so onFinish cannot navigate from a destroyed
        // activity.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    private void enterHomeActivity() {
        String token = UserManager.getInstance().getToken();
        String phone = UserManager.getInstance().getPhone();
        // Without both a token and a phone number the user goes to login; a stored true under
        // change_phone_rz_fail_key also sends a logged-in user there.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(phone)) {
            push(mContent, LoginActivity.class, "", "", Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            // A bundle stored under this key is forwarded to the main screen under the same key.
            if (getIntent().getBundleExtra("from_jpush_enter_main_activity") != null) {
                push(mContent, NewMainActivity.class, "", getIntent().getExtras());
            } else {
                if (SharedPrefUtil.getBoolean("change_phone_rz_fail_key", false)) {
                    push(mContent, LoginActivity.class, "", "", Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    push(mContent, NewMainActivity.class);
                }
            }
        }
        // Every branch ends here, so the splash is closed whichever screen was opened.
        finish();
    }
}
