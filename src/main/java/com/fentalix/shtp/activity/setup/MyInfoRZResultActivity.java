/*
 * Shows the outcome of an identity-verification request that arrives as the JSON string key_json.
 * initData decodes it, picks a message, and hands the status code to setUIData. Codes 0, 1 and 2
 * choose an image and start a three-second TimeCount whose ticks reveal and relabel the back
 * button, and whose end returns to MyInfoActivity. Code 3 instead shows a button that opens
 * CancelUserActivity, and no countdown runs. The toolbar back, the back button, the hardware back
 * key and the countdown's end all go through goToActivity, which cancels the shared timer before
 * navigating.
 */
package com.fentalix.shtp.activity.setup;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.vo.RzResultVo;

public class MyInfoRZResultActivity extends BaseActivity {
    private ImageView rzResultIv;
    private TextView rzResultTv;
    private Button rzFailBtn;
    private Button rzBackBtn;
    /**
     * Set only by setUIData for codes 0 to 2. goToActivity and onDestroy cancel it and reset it to
     * null, so a non-null value means a countdown may still be running.
     */
    private TimeCount timer;//返回按钮计时器
    /**
     * Three seconds total, ticked every 1000 ms by setUIData.
     */
    private static final long SECOND_BACK = 3 * 1000;//返回按钮计时

    /**
     * 控件的绑定
     */
    @Override
    public void bindView() {
        // Runs before initViews, which attaches a listener to toolbar_back.
        initActionById(getWindow().getDecorView());
        setToobar_title("认证结果");
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Goes through goToActivity rather than finishing directly, so any running countdown is
        // cancelled first.
        toolbar_back.setOnClickListener(v -> goToActivity());
        //认证结果显示图片
        rzResultIv = findViewById(R.id.rz_result_img);
        //认证结果显示文本
        rzResultTv = findViewById(R.id.rz_result_txt);
        //注销其他账号按钮
        rzFailBtn = findViewById(R.id.rz_fail_btn);
        //返回按钮
        rzBackBtn = findViewById(R.id.rz_back_btn);
        // The button's visibility and countdown label are set by TimeCount.onTick.
        rzBackBtn.setOnClickListener(v -> goToActivity());
    }

    /**
     * 设置界面数据
     *
     * @param zt  状态
     * @param msg 消息
     */
    private void setUIData(String zt, String msg) {
        // The message is shown for every status. Only the image, countdown and extra button depend
        // on zt.
        rzResultTv.setText(msg);
        switch (zt) {
            // Each of codes 0, 1 and 2 creates a fresh TimeCount. Code 3 starts no timer, so the
            // page stays until the user leaves it.
            case "0":
                //审核中
                rzResultIv.setImageResource(R.drawable.srrz_in_audit);
                timer = new TimeCount(SECOND_BACK, 1000);
                timer.start();
                break;
            case "1":
                //成功
                rzResultIv.setImageResource(R.drawable.srrz_pass);
                timer = new TimeCount(SECOND_BACK, 1000);
                timer.start();
                break;
            case "2":
                //失败
                rzResultIv.setImageResource(R.drawable.srrz_fail);
                timer = new TimeCount(SECOND_BACK, 1000);
                timer.start();
                break;
            case "3":
                //失败，可注销其他账号
                rzResultIv.setImageResource(R.drawable.srrz_fail);
                rzFailBtn.setVisibility(View.VISIBLE);
                // The extra button is only wired up for code 3.
                rzFailBtn.setOnClickListener(v -> CancelUserActivity.push(mContent, CancelUserActivity.class, "注销其他账号", ""));
                break;
            default:
                //其他状态不显示图片
                rzResultIv.setImageResource(0);
                break;
        }
    }

    /**
     * 加载数据
     *
     * @param savedInstanceState 保存的实例
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        // With an empty key_json nothing is set and no countdown starts, so the layout defaults
        // stay on screen.
        if (!TextUtils.isEmpty(key_json)) {
            RzResultVo vo = new Gson().fromJson(key_json, RzResultVo.class);
            String zt = vo.getZt();
            String msg1 = vo.getMsg();
            String msg;
            // The server message wins when it is non-empty. Otherwise zt "0" and "1" get their own
            // text, and every other value, for example "2" or "3", falls to the failure text.
            if (TextUtils.isEmpty(msg1)) {
                if ("0".equals(zt)) {
                    msg = "认证审核中";
                } else if ("1".equals(zt)) {
                    msg = "认证成功";
                } else {
                    msg = "认证失败";
                }
            } else {
                msg = msg1;
            }
            //设置控件
            setUIData(zt, msg);
        }
    }

    /**
     * 键盘按下
     *
     * @param keyCode keyCode
     * @param event   event
     * @return 是否执行到了返回
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a press navigates, so holding the key does not push
        // MyInfoActivity repeatedly. Returning true keeps the default back handling from also
        // running.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            goToActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回到我的账户
     */
    private void goToActivity() {
        // Cancel first so no pending tick fires after the page is left.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Passes FLAG_ACTIVITY_CLEAR_TOP along with the target MyInfoActivity.
        push(mContent, MyInfoActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_info_rz_result;
    }

    @Override
    protected void onDestroy() {
        // Covers the page being destroyed without going through goToActivity, so onFinish cannot
        // navigate afterwards.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    /**
     * 计时器
     */
    protected class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            //参数依次为总时长,和计时的时间间隔
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            //计时过程显示
            rzBackBtn.setVisibility(View.VISIBLE);
            // Whole seconds come from integer division, so a tick at 2999 ms left shows 2.
            rzBackBtn.setText(String.format(getString(R.string.count_down_back), millisUntilFinished / 1000 + ""));
        }

        /**
         * goToActivity nulls the timer field here, so a later onDestroy finds nothing left to
         * cancel.
         */
        @Override
        public void onFinish() {
            // Reached only when the countdown runs out.
            goToActivity();
        }
    }

}
