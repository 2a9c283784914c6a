/*
 * Runs the app's home screen: five tab fragments sit in a pager that cannot be swiped, and a
 * bottom bar of tab items switches between them. On creation it builds the tabs, then starts
 * several independent tasks: loading the user's name and ID number (from preferences, or from the
 * server when they are missing), a one-time gesture-password prompt, and an update-message check.
 * mItems and mViewPager are set up in initViews, and onStart, onClick and setTabIndex all rely on
 * them. A "type" extra from onNewIntent passes through key_mw to onStart. A receiver for
 * "action_dialog_share" opens a share dialog whose text is fetched lazily into shareMsg. Exiting
 * takes two back presses within two seconds.
 */
package com.fentalix.shtp.ui.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.fentalix.shtp.AppSingleton;
import com.fentalix.shtp.MyApplication;
import com.fentalix.shtp.R;
import com.fentalix.shtp.ui.UiBaseActivity;
import com.fentalix.shtp.event.UpdateUserInfoEvent;
import com.fentalix.shtp.manager.AppKeyMgr;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.activity.main.Tab1Fragment;
import com.fentalix.shtp.activity.main.Tab2Fragment;
import com.fentalix.shtp.activity.main.Tab3Fragment;
import com.fentalix.shtp.activity.main.Tab4Fragment;
import com.fentalix.shtp.activity.main.Tab5Fragment;
import com.fentalix.shtp.activity.setup.SetSignPwdActivity;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.SharedPrefUserUtil;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.util.UIUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.util.ViewHolder;
import com.fentalix.shtp.vo.UserInfoVo;
import com.fentalix.shtp.widget.MyViewPager;
import com.fentalix.shtp.widget.UpdateMsgDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zxinsight.mlink.annotation.MLinkDefaultRouter;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

@MLinkDefaultRouter
public class HomeActivity extends UiBaseActivity {
    private static final String TAG = "HomeActivity";

    /**
     * Tab bar views in pager order: position i in this array is the page index selected when that
     * view is clicked.
     */
    private static final int[] sTabItemIds = {
            R.id.home_tab_a, R.id.home_tab_b,R.id.home_tab_c, R.id.home_tab_d, R.id.home_tab_e
    };


    /**
     * Holds two drawables per tab, so its length must be twice sTabItemIds. For tab i, entry i*2
     * is passed as the normal image and i*2+1 as the selected image.
     */
    private static final int[] sTabItemImageIds = {
                    R.drawable.tab_home_2,   R.drawable.tab_home_1,
                    R.drawable.tab_wangdian_2,R.drawable.tab_wangdian_1,
                    R.drawable.tab_guide_2, R.drawable.tab_guide_1,
                    R.drawable.tab_news_2,   R.drawable.tab_news_1,
                    R.drawable.tab_user_2,  R.drawable.tab_user_1
    };


    /**
     * Page indices used as the cases in createFragmentFromIndex and as arguments to setTabIndex.
     */
    public static final int TAB_0 = 0;
    public static final int TAB_1 = 1;
    public static final int TAB_2 = 2;
    public static final int TAB_3 = 3;
    public static final int TAB_4 = 4;

    /**
     * Page count reported to the pager adapter. It must match sTabItemIds and the switch cases in
     * createFragmentFromIndex; any position without a case gets a null fragment.
     */
    private int TAB_TOTAL = 5;

    /**
     * Initial tab, read only in initViews. Tab clicks do not update it.
     */
    private int index = 0;

    private TabItemHolder[] mItems;
    private MyViewPager mViewPager;
    private UpdateMsgDialog updateMsgDialog;
    /**
     * The "type" extra from the latest onNewIntent. It is kept only until the next onStart.
     */
    private String key_mw = null;


    //批量分享弹窗  分享语句
    private String shareMsg = "";


    @Override
    protected void setContentView() {
        // The layout must contain home_tab_a to home_tab_e and vp_main, since initViews looks them
        // up and casts them.
        super.setContentView(R.layout.activity_home);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);

        // Runs first so that the pager and tab holders exist before onStart or any click uses
        // them.
        initViews();

        queryUserInfo();

        //引导设置手势密码
        if (!SharedPrefUtil.getBoolean("gestrue_pwd_tips_key", false)) {
            // The flag is set by either dialog button and, on API 17+, by any dismissal. On those
            // versions the prompt therefore appears at most once per install.
            showSetSignPwdDialog();
        }

        //App升级通知
        showAppUpdateDialog();

        //更新升级提示消息
        queryUpdateMsg();

        //注册接收批量分享事件广播
        registerReceiver(receiver, new IntentFilter("action_dialog_share"));
    }
    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // Only stored here. onStart runs after this when the activity comes back, and it acts on
        // the value there. onStart clears the value once used, so later starts keep the chosen tab.
        key_mw = intent.getStringExtra("type");
    }
    @Override
    protected void onStart() {
        super.onStart();

        //type为home时切换到首页
        if(!TextUtils.isEmpty(key_mw)&&key_mw.contentEquals("home")){
            // Example: an intent carrying type=home while another tab is showing switches back to
            // page 0 and highlights the first tab item. Any other value leaves the current tab
            // unchanged.
            setTabIndex(TAB_0);
        }
        key_mw = null;
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the push registration id is sent again each time the screen
        // returns to the foreground.
        sendJPushRid();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(receiver);
    }

    public void initViews() {
        // One holder per tab view. The loop index is both the tab position and the key into the
        // image pairs.
        mItems = new TabItemHolder[sTabItemIds.length];
        for (int i = 0; i < mItems.length; i++) {
            View view = findViewById(sTabItemIds[i]);
            mItems[i] = new TabItemHolder(this, view);
            // Example: for i = 1 the pair is entries 2 and 3, tab_wangdian_2 as normal and
            // tab_wangdian_1 as selected.
            mItems[i].setImageResId(sTabItemImageIds[i * 2 + 0], sTabItemImageIds[i * 2 + 1]);
            // The activity itself is the listener; onClick finds which tab was hit by comparing
            // view identity.
            mItems[i].getView().setOnClickListener(this);
        }

        mViewPager = (MyViewPager) findViewById(R.id.vp_main);
        // Swiping is off, so only the tab bar and setTabIndex change pages.
        mViewPager.setPagingEnabled(false);
        mViewPager.setClipToPadding(false);
        // A limit of 5 with only 5 pages keeps every page that has been created alive while the
        // user switches tabs.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        mViewPager.setCurrentItem(index, false);
        setTabBarItem(index);
    }

    private void setTabIndex(int dex){
        // Moves the pager and the bar highlight together so the two cannot disagree.
        mViewPager.setCurrentItem(dex,false);
        setTabBarItem(dex);
    }


    //提示用户设置手势密码
    private void showSetSignPwdDialog(){
        // If a gesture password is already enabled, no dialog is shown and the tips flag is not
        // set, so this check repeats on every creation.
        boolean isOpenPwd = SharedPrefUtil.getBoolean(AppKeyMgr.isOpenGestruePwdKey(),false);
        if(!isOpenPwd){
            AlertDialog.Builder builder = new AlertDialog.Builder(mContent)
                    .setTitle("提示")
                    .setMessage(getString(R.string.tips_set_sign_pwd))
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the password setup screen with "isSetPwd" = "true". The flag
                            // is written right after, so the prompt is not shown again.
                            SetSignPwdActivity.push(mContent,SetSignPwdActivity.class,"isSetPwd","true");
                            SharedPrefUtil.putBoolean("gestrue_pwd_tips_key",true);
                        }
                    }).setNegativeButton("不再提示", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPrefUtil.putBoolean("gestrue_pwd_tips_key",true);
                            Utils.showToast(mContent,getString(R.string.tips_sign_pwd_position));
                        }
                    });

            // AlertDialog.Builder.setOnDismissListener exists only from API 17. Below that,
            // closing the dialog without pressing a button leaves the flag unset, and the prompt
            // returns next time.
            if(Build.VERSION.SDK_INT>=17){
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        SharedPrefUtil.putBoolean("gestrue_pwd_tips_key",true);
                    }
                });
            }

            builder.create().show();
        }
    }


    //引导用户开启推送通知
    private void showOpenPushNoticeDialog() {
        new AlertDialog.Builder(mContent)
                .setTitle("提醒")
                .setMessage("推送通知未打开，是否打开通知？")
                .setPositiveButton("打开", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Build.VERSION.SDK_INT >= 1) {
                            // Opens the system Settings screen through the
                            // android.settings.SETTINGS action.
                            Intent intent = new Intent("android.settings.SETTINGS");
                            startActivity(intent);
                        } else if (Build.VERSION.SDK_INT >= 21) {
                            Intent intent = new Intent("android.settings.SETTINGS");
                            startActivity(intent);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }


    //查询系统用户信息
    private void queryUserInfo() {
        // Cached name and ID number are copied into AppSingleton only when both are present.
        // Otherwise the user record is requested by phone number.
        String xm = SharedPrefUserUtil.getInstance(mContent).getXm();
        String zjhm = SharedPrefUserUtil.getInstance(mContent).getZJHM();
        if (!TextUtils.isEmpty(xm) && !TextUtils.isEmpty(zjhm)) {
            AppSingleton.getInstance().setXm(xm);
            AppSingleton.getInstance().setZjhm(zjhm);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("sjhm", AppSingleton.getInstance().getPhone());
            Call<ResponseBody> call = NetworkClient.getAPI().getUser(NetworkClient.getBodyString(map));
            call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                @Override
                public void success(String message) {
                    // Gson returns null for an empty body, which the check below skips.
                    UserInfoVo userInfoVo = new Gson().fromJson(message, UserInfoVo.class);
                    if (userInfoVo != null) {
                        // Empty fields are skipped, so values already stored in preferences are
                        // kept. Server results go only into SharedPrefUserUtil; AppSingleton is
                        // not updated in this path.
                        if (!TextUtils.isEmpty(userInfoVo.getXm())) {//姓名
                            SharedPrefUserUtil.getInstance(mContent).setXm(userInfoVo.getXm());
                        }
                        if (!TextUtils.isEmpty(userInfoVo.getZjhm())) {//证件号
                            SharedPrefUserUtil.getInstance(mContent).setZjmh(userInfoVo.getZjhm());
                        }
                        if (!TextUtils.isEmpty(userInfoVo.getXydj())) {//信用等级
                            SharedPrefUserUtil.getInstance(mContent).setXydj(userInfoVo.getXydj());
                        }
                        if (!TextUtils.isEmpty(userInfoVo.getRzsj())) {//认证时间
                            SharedPrefUserUtil.getInstance(mContent).setRzsj(userInfoVo.getRzsj());
                        }

                        // Posted whenever an object was parsed, even if every field was empty, so
                        // subscribers can re-read the stored user data.
                        EventBus.getDefault().post(new UpdateUserInfoEvent());
                    }
                }

                @Override
                public void failure(String message) {
                    Log.w(TAG, "queryUserInfo failure:" + message);
                }
            }).callCallback);
        }
    }


    private void queryUpdateMsg() {
        boolean isNotShow = SharedPrefUtil.getBoolean(AppKeyMgr.getAppVersionUpdateKey(mContent), false);
        String updateCode = AppSingleton.getInstance().getUpdateCode();
        // Both conditions must hold: no earlier opt-out, and an update code of exactly "0".
        // Writing the literal first also makes a null code simply fail the test.
        if (!isNotShow && "0".equals(updateCode)) {//未选择不再提示且updateCode为0时才显示升级提示消息
            Map<String, String> map = new HashMap<>();
            map.put("sjhm", AppSingleton.getInstance().getPhone());//手机号码
            map.put("bbh", Utils.getAppVersion(mContent));//app当前版本号
            map.put("phoneType", "android");//手机类型

            Call<ResponseBody> call = NetworkClient.getAPI().getUpdateMsg(NetworkClient.getBodyString(map));
            call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                @Override
                public void success(String message) {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        // If "text" is absent, getString throws JSONException and no dialog is
                        // shown. An empty text is also skipped.
                        String content = jsonObject.getString("text");
                        if (!TextUtils.isEmpty(content)) {
                            showUpdateDialog(content);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(String message) {
                    Log.w(TAG, "getUpdateMsg failure:" + message);
                }
            }).callCallback);
        } else {
            Log.d(TAG, "not show update msg");
        }
    }

    public void showUpdateDialog(String content) {
        // One dialog instance is created lazily and reused; later calls only replace its content
        // and listeners.
        if (updateMsgDialog == null) {
            updateMsgDialog = new UpdateMsgDialog(this, R.style.framedialog);
        }
        // The confirm callback does nothing. The opt-out choice is read from the dialog when it is
        // dismissed.
        updateMsgDialog.setContent(content).setListener(new UpdateMsgDialog.updateDialogListener() {
            @Override
            public void onConfigOkListener(View v, boolean isNotShow) { }
        });
        updateMsgDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Saving the opt-out under the same key that queryUpdateMsg reads stops the
                // request on later creations.
                if (updateMsgDialog.isNotShow()) {
                    SharedPrefUtil.putBoolean(AppKeyMgr.getAppVersionUpdateKey(mContent), true);
                }
            }
        });
        updateMsgDialog.show();
    }

    /**
     * 上传registrationID
     */
    private void sendJPushRid() {
        String rid = JPushInterface.getRegistrationID(getApplicationContext());
        // An empty registration id is not sent, so nothing is uploaded until JPush has produced
        // one.
        if (!rid.isEmpty()) {
            Log.w(TAG, "JPush rid:" + rid);
            Map<String, String> map = new HashMap<>();
            map.put("sjhm", AppSingleton.getInstance().getPhone());
            map.put("registrationid", rid);
            map.put("phonetype", "android");

            Call<ResponseBody> call = NetworkClient.getAPI().saveJPushConfig(NetworkClient.getBodyString(map));
            // The outcome is ignored in both callbacks; the next onResume sends the id again
            // anyway.
            call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                @Override
                public void success(String message) {
                }

                @Override
                public void failure(String message) {
                }
            }).callCallback);
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first. Clicks on views that are not tab items fall through the
        // loop with no tab change.
        super.onClick(v);
        for (int i = 0; i < mItems.length; i++) {
            if (mItems[i].getView() == v) {
                mViewPager.setCurrentItem(i, false);
                setTabBarItem(i);
            }
        }
    }

    private void setTabBarItem(int index) {
        for (int i = 0; i < mItems.length; i++) {
            // Exactly one holder ends up selected; an index outside 0 to 4 leaves all of them
            // unselected.
            mItems[i].setSelected(index == i);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on both down and up, so the base class never finishes the activity.
        // Only the first down event (repeat count 0) counts, so holding the key cannot trigger an
        // exit.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                exitApp();
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only for positions whose fragment is not already in the
     * FragmentManager, so each tab fragment is normally built once.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return createFragmentFromIndex(i);
        }


        @Override
        public int getCount() {
            return TAB_TOTAL;
        }
    }


    /**
     * Maps a page index to a new fragment; an index outside 0 to 4 returns null.
     */
    private static Fragment createFragmentFromIndex(int index) {
        Fragment f = null;
        switch (index) {
            case TAB_0:
                f = new Tab1Fragment();
                break;
            case TAB_1:
                f = new Tab2Fragment();
                break;
            case TAB_2:
                f = new Tab3Fragment();
                break;
            case TAB_3:
                f = new Tab4Fragment();
                break;
            case TAB_4:
                f = new Tab5Fragment();
                break;
        }
        return f;
    }

    /**
     * Wraps one tab bar view and tracks whether it is selected, mirroring that state onto the
     * tab's image view.
     */
    private class TabItemHolder extends ViewHolder {
        private ImageView mImageView;
        private boolean mSelected;

        public TabItemHolder(Context context, View view) {
            super(context, view);
            mImageView = (ImageView) getView().findViewById(R.id.home_tab_item_image_view);
            // Starts unselected; initViews then selects the tab given by index.
            setSelected(false);
        }

        public boolean isSelected() {
            return mSelected;
        }

        public void setSelected(boolean selected) {
            mSelected = selected;
            // The image view's selected state decides which of the two drawables from
            // setImageResId is displayed.
            mImageView.setSelected(selected);
        }

        public void setImageResId(int normal, int selected) {
            // Builds one drawable from the normal and selected resources, so the image changes
            // without being reset on each tab switch.
            mImageView.setImageDrawable(UIUtil.getStateListDrawable(getContext(), normal, selected));
        }
    }

    /**
     * Time of the last back press that showed the exit hint; 0 makes the first press always show
     * it.
     */
    private long exitTime = 0;

    private void exitApp() {
        // Example: a press at 10000 ms shows the hint and stores 10000. A press at 11500 (gap
        // 1500) exits, while a press at 12500 (gap 2500) shows the hint again and resets the time.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Utils.showToast(mContent, "再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            MyApplication.getInstance().AppExit(true);
        }
    }



    /*********************************************批量分享**********************************************/

    //获取批量分享文字消息
    private void queryShareMsg(){
        // Requests the share text for the current phone number; the response fills shareMsg for
        // later shares.
        Map<String, String> map = new HashMap<>();
        map.put("sjhm", AppSingleton.getInstance().getPhone());//手机号码
        Call<ResponseBody> call = NetworkClient.getAPI().ShareApp(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String message) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                     // A missing "text" key throws, leaving shareMsg unchanged, so the next
                     // selectShare fetches again.
                     shareMsg = jsonObject.getString("text");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(String message) {
                Utils.showToast(mContent,message);
            }
        }).callCallback);
    }

    //打开App批量分享Dialog
    public void selectShare() {
        // The fetch is asynchronous and the dialog opens at once, so a platform chosen before the
        // response arrives is shared with the old or empty text.
        if(TextUtils.isEmpty(shareMsg)){
            queryShareMsg();
        }
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_select_share);
        LinearLayout root = (LinearLayout) dialog.findViewById(R.id.root);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) root.getLayoutParams();
        // Stretches the dialog root to the full screen width; the cast requires the root's parent
        // in dialog_select_share to be a FrameLayout.
        lp.width = getResources().getDisplayMetrics().widthPixels;// 设置dialog宽度为屏幕宽度
        root.setLayoutParams(lp);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.BOTTOM);// 设置Dialog从窗体底部弹出
        LinearLayout ll_dialog_qq = (LinearLayout) dialog.findViewById(R.id.ll_dialog_qq);
        LinearLayout ll_dialog_wechat = (LinearLayout) dialog.findViewById(R.id.ll_dialog_wechat);
        LinearLayout ll_dialog_friendquan = (LinearLayout) dialog
                .findViewById(R.id.ll_dialog_friendquan);
        LinearLayout ll_dialog_wb = (LinearLayout) dialog.findViewById(R.id.ll_dialog_wb);
        TextView tv_dialog_text = (TextView) dialog.findViewById(R.id.tv_dialog_text);
        tv_dialog_text.setVisibility(View.VISIBLE);

        // Each platform row closes the dialog and then shares to one target: QQ row to QZONE,
        // WeChat row to WEIXIN, moments row to WEIXIN_CIRCLE, and Weibo row to SINA.
        ll_dialog_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareAction(SHARE_MEDIA.QZONE);
            }
        });
        ll_dialog_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareAction(SHARE_MEDIA.WEIXIN);
            }
        });
        ll_dialog_friendquan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareAction(SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        });
        ll_dialog_wb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareAction(SHARE_MEDIA.SINA);
            }
        });
    }
    /**
     * Any broadcast with action "action_dialog_share" opens the share dialog. It is registered in
     * onAfterCreate and unregistered in onDestroy, so it only works while this activity exists.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            selectShare();
        }
    };

    private void shareAction(SHARE_MEDIA snstype) {
        // Reads shareMsg at click time, not at the time the dialog was opened.
        new ShareAction(this).setPlatform(snstype).withText(shareMsg).setCallback(umShareListener)
                .share();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the Umeng share API so it can report outcomes from the
        // target apps to umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Gives user feedback only: a toast for success, error and cancel, and an error log entry.
     * Starting a share shows nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Utils.showToast(mContent,"分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Utils.showToast(mContent,"分享失败");
            Log.d(TAG,"share error! platform:" + platform + ",throw:" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Utils.showToast(mContent,"分享取消");
        }
    };
}
