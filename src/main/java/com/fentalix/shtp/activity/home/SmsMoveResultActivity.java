/*
 * Shows the screen that follows a move-car notice. It reloads the cached request from shared
 * preferences and counts down an 8-minute wait before the owner can be notified again. It also
 * lets the user end the move with a feedback type. The countdown start time is stored in
 * preferences, so each onResume works out the time left, refreshes the button and restarts a Timer
 * whose ticks reach the UI through the Handler; onPause stops it. A successful re-notify restarts
 * the wait, and ending the move clears both cached values before closing.
 */
package com.fentalix.shtp.activity.home;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.DateUtil;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.MoveVehicleVo;
import com.fentalix.shtp.vo.vo_pst.MoveCarVo_pst;
import com.fentalix.shtp.widget.CarMoveOverFkDialog;
import com.fentalix.shtp.widget.CommonDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信挪车发送后页面
 */
public class SmsMoveResultActivity extends BaseActivity {

    private static final String TAG = "SmsMoveResultActivity";

    /**
     * Wait between notices in milliseconds: 8 × 60 × 1000 = 480000.
     */
    private static final long CHANGE_BTN_STATUS_TIME = 8 * 60 * 1000;

    private TextView mSendTips;
    private Button mNotifyAgainBtn;
    private Button mOverMoveBtn;

    /**
     * Milliseconds left in the wait; any value below 1000, including negatives, counts as
     * finished.
     */
    private long showTime;
    /**
     * The sycount value from the last count request, inserted into the confirm dialog text.
     */
    private int remainMoveNum = 0;

    private Timer mTimer;

    /**
     * Request body restored from the cache; it is resent on each re-notify, and its id is posted
     * with the end-of-move feedback.
     */
    private MoveCarVo_pst moveCarVo;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sms_move_result;
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        // With no cached request there is nothing to show or resend, so the screen closes at once.
        String cacheStr = SharedPrefUtil.getString(SharedPrefUtil.getMoveCarInfoKey(), "");
        if (TextUtils.isEmpty(cacheStr)) {
            finish();
            return;
        }
        Gson gson = new Gson();
        moveCarVo = gson.fromJson(cacheStr, MoveCarVo_pst.class);
        // mSendTips is assigned in initViews, so bindView has to run before this method or this
        // line fails on a null view.
        mSendTips.setText(String.format(getString(R.string.notice_owner_success), moveCarVo.getHphm()));
    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        setToobar_title("一键挪车");
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //回显挪车状态
        long startTime = SharedPrefUtil.getLong(SharedPrefUtil.getMoveCarStartTimeKey(), 0);
        if (startTime > 0) {
            // Example: a start time 180000 ms ago leaves 480000 − 180000 = 300000 ms (5 minutes);
            // after more than 8 minutes the result is negative and refreshUI enables the button.
            showTime = CHANGE_BTN_STATUS_TIME - (System.currentTimeMillis() - startTime);
        } else {
            // First visit for this request: the full wait applies and now is stored as the start,
            // so later resumes continue from it.
            showTime = CHANGE_BTN_STATUS_TIME;
            SharedPrefUtil.putLong(SharedPrefUtil.getMoveCarStartTimeKey(), System.currentTimeMillis());
        }

        refreshUI();
        startTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeTimer();
    }


    private void initViews() {
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving is allowed while the wait runs; once it has ended, the user is shown a
                // tip instead, and must end the move to get out.
                if (showTime < 1000) {
                    Utils.showToast(mContent, getString(R.string.over_move_tips));
                } else {
                    finish();
                }
            }
        });

        mSendTips = (TextView) findViewById(R.id.send_tips);

        mNotifyAgainBtn = (Button) findViewById(R.id.notify_again_btn);
        mNotifyAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTodayMoveCarNum();
            }
        });
        mOverMoveBtn = (Button) findViewById(R.id.over_move_btn);
        mOverMoveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOverMoveDialog();
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            //只处理首次按下，忽略长按重复
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                // Same rule as the toolbar back button; a held key sends repeats that would
                // otherwise show the toast many times.
                if (showTime < 1000) {
                    Utils.showToast(mContent, getString(R.string.over_move_tips));
                } else {
                    finish();
                }
            }
            // Back key events are consumed for both down and up, so the default back handling
            // never runs here.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }


    private void refreshUI() {
        // The 1000 ms threshold matches the one-second tick, so the label never shows a zero or
        // negative time.
        if (showTime >= 1000) {
            mNotifyAgainBtn.setText(String.format(getString(R.string.notice_owner_after_8), DateUtil
                    .converLongTimeToStr(showTime)));
            mNotifyAgainBtn.setEnabled(false);
            mNotifyAgainBtn.setBackground(getResources().getDrawable(R.drawable.btn_cancel_bg));
        } else {
            mNotifyAgainBtn.setText(getString(R.string.notice_owner_again));
            mNotifyAgainBtn.setEnabled(true);
            mNotifyAgainBtn.setBackground(getResources().getDrawable(R.drawable.btn_confirm_bg));
        }
    }

    private void startTimer() {
        // Cancelling any existing timer first keeps two timers from both decrementing showTime.
        closeTimer();
        mTimer = new Timer();
        // Runs on the Timer's own thread, so it only posts a message and the Handler does the view
        // work; first tick after 500 ms, then one every 1000 ms.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }, 500, 1000);
    }

    private void closeTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    /**
     * Created without a Looper argument, so it binds to the creating thread's looper, here the
     * main thread, which lets it touch the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Example: 2500 drops to 1500 and the label updates; on the next tick 500 is below
                // 1000, so refreshUI enables the button and the timer stops.
                showTime -= 1000;
                if (showTime >= 1000) {
                    mNotifyAgainBtn.setText(String.format(getString(R.string.notice_owner_after_8), DateUtil
                            .converLongTimeToStr(showTime)));
                } else {
                    refreshUI();
                    closeTimer();
                }
            }
        }
    };

    //获取今日挪车次数
    private void getTodayMoveCarNum() {
        Map<String, String> map = new HashMap<>();
        map.put("username", UserManager.getInstance().getPhone());
        // Asks the server how many notices remain today; only a positive sycount leads to the
        // confirm dialog.
        NetworkClient.getAPI().moveVehCount(NetworkClient.getBodyString(map))
                .enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String data) {
                        try {
                            JSONObject object = new JSONObject(data);
                            remainMoveNum = object.getInt("sycount");
                            if (remainMoveNum > 0) {
                                showMoveCarAgainDialog();
                            } else {
                                Utils.showToast(mContent, getString(R.string.reach_move_car_max_num));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void failure(String data) {
                        Utils.showToast(mContent, data);
                    }
                }).callCallback);
    }


    //展示确认挪车弹框
    private void showMoveCarAgainDialog() {
        String content = null;
        // Type "4" means a phone notice, and it also picks the phone endpoint in the listener
        // below; any other value is treated as SMS.
        if ("4".equals(moveCarVo.getSjlx())) {//电话
            content = String.format(getString(R.string.confirm_move_car), "电话", moveCarVo.getHphm(), remainMoveNum);
        } else {
            content = String.format(getString(R.string.confirm_move_car), "短信", moveCarVo.getHphm(), remainMoveNum);
        }
        CommonDialog dialog = new CommonDialog(mContent, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContent(content)
                .setListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        if ("4".equals(moveCarVo.getSjlx())) {//电话挪车
                            noticeMoveCarYYAgain();
                        } else {
                            noticeMoveCarAgain();
                        }
                    }
                }).show();
    }


    //短信挪车
    private void noticeMoveCarAgain() {
        showLoading();
        NetworkClient.getAPI().MoveVehicle(NetworkClient.getBodyString(moveCarVo))
                .enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String data) {
                        closeLoading();
                        saveResponseData(data);
                    }

                    @Override
                    public void failure(String data) {
                        closeLoading();
                        Utils.showToast(mContent, data);
                    }
                }).callCallback);
    }

    //电话挪车
    private void noticeMoveCarYYAgain() {
        showLoading();
        NetworkClient.getAPI().MoveVehicleYY(NetworkClient.getBodyString(moveCarVo))
                .enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String data) {
                        closeLoading();
                        saveResponseData(data);
                    }

                    @Override
                    public void failure(String data) {
                        closeLoading();
                        Utils.showToast(mContent, data);
                    }
                }).callCallback);
    }

    /**
     * 保存api返回值
     */
    private void saveResponseData(String data) {
        // The wait restarts from the full 8 minutes as soon as the server call succeeds, even
        // before the reply body is read.
        showTime = CHANGE_BTN_STATUS_TIME;
        //发送成功，保存当前的开始挪车时间
        SharedPrefUtil.putLong(SharedPrefUtil.getMoveCarStartTimeKey(), System.currentTimeMillis());
        refreshUI();
        startTimer();

        MoveVehicleVo vo = new Gson().fromJson(data, MoveVehicleVo.class);
        if (!TextUtils.isEmpty(vo.getMsg())) {
            Utils.showToast(mContent, vo.getMsg());
        }
        // A code of 0 stores the new notice id in the cached request, so end-of-move feedback
        // refers to the latest notice.
        if (vo.getCode() == 0) {
            moveCarVo.setId(vo.getId());
            SharedPrefUtil.putString(SharedPrefUtil.getMoveCarInfoKey(), new Gson().toJson(moveCarVo));
        }
    }



    //展示结束挪车弹框
    private void showOverMoveDialog() {
        // The feedback type the user picks is sent as sjlx along with the cached request id.
        CarMoveOverFkDialog dialog = new CarMoveOverFkDialog(this, R.style.MyDialog);
        dialog.setListener(new CarMoveOverFkDialog.OnClickMoveFkListener() {
            @Override
            public void OnClickMoveFk(String fkType) {
                carMoveOver(fkType);
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void carMoveOver(String sjlx) {
        showLoading();
        Map<String, Object> map = new HashMap<>();
        map.put("id", moveCarVo.getId());
        map.put("sjlx", sjlx);
        NetworkClient.getAPI().postVehFk(NetworkClient.getBodyString(map))
                .enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String data) {
                        closeLoading();
                        Utils.showToast(mContent, getString(R.string.over_move_success));
                        // Clearing both keys means a new visit finishes at once in initData and a
                        // later request starts a fresh wait.
                        SharedPrefUtil.putString(SharedPrefUtil.getMoveCarInfoKey(), "");
                        SharedPrefUtil.putLong(SharedPrefUtil.getMoveCarStartTimeKey(), 0);

                        finish();
                    }

                    @Override
                    public void failure(String data) {
                        closeLoading();
                        Utils.showToast(mContent, data);
                    }
                }).callCallback);
    }

}
