package com.fentalix.shtp.activity.main;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.fentalix.shtp.MyApplication;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.my.MyPushDetailActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.base.BaseLazyFragment;
import com.fentalix.shtp.event.UpdateNewMsgNoticeEvent;
import com.fentalix.shtp.event.UpdateUserInfoEvent;
import com.fentalix.shtp.manager.LoginSuccessDialogMgr;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.util.UIUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.util.ViewHolder;
import com.fentalix.shtp.vo.PushMsgVo;
import com.fentalix.shtp.vo.UserInfoVo;
import com.fentalix.shtp.widget.MyViewPager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zxinsight.mlink.annotation.MLinkDefaultRouter;

import java.util.HashMap;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@MLinkDefaultRouter
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MainActivity";

    /**
     * Page count the adapter returns. It must match the length of sTabItemIds and the cases in
     * createFragmentFromIndex.
     */
    private int TAB_TOTAL = 5;
    public static final int TAB_0 = 0;
    public static final int TAB_1 = 1;
    public static final int TAB_2 = 2;
    public static final int TAB_3 = 3;
    public static final int TAB_4 = 4;

    /**
     * Tab views in pager order, so the view at index i selects page i.
     */
    private static final int[] sTabItemIds = new int[]{R.id.home_tab_a, R.id.home_tab_b, R.id.home_tab_c, R.id.home_tab_d, R.id.home_tab_e};
    /**
     * Two drawables per tab, unselected first, then selected. Tab i uses entries 2*i and 2*i+1;
     * for example, tab 2 uses entries 4 and 5. This array must stay twice as long as sTabItemIds.
     */
    private static final int[] sTabItemImageIds = new int[]{
            R.drawable.tab_home_2, R.drawable.tab_home_1,
            R.drawable.tab_wangdian_2, R.drawable.tab_wangdian_1,
            R.drawable.tab_guide_2, R.drawable.tab_guide_1,
            R.drawable.tab_news_2, R.drawable.tab_news_1,
            R.drawable.tab_user_2, R.drawable.tab_user_1};


    private TabItemHolder[] mItems;
    private MyViewPager mViewPager;
    private int index = 0;

    /**
     * Taken from the "type" extra in onNewIntent. The value "home" makes onStart switch to tab 0.
     */
    private String key_mw = null;
    private String shareMsg = "";
    /**
     * Time of the last back press that showed the exit hint. At 0, the first press always shows
     * the hint.
     */
    private long exitTime = 0;
    /**
     * Set to true only after the server accepts the registration id, so every onStart retries
     * until then.
     */
    private boolean isSendJPushId = false;
    /**
     * Tab requested through onNewIntent. -1 means no request.
     */
    private int frag_id = -1;

    @Override
    public void bindView() {
        initViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        SharedPrefUtil.remove("change_phone_rz_fail_key"); //清除手机实人认证状态
        queryUserInfo();
        queryMsgList();

        new LoginSuccessDialogMgr(mContent, false).startQueryAndShowDialog();

        //分享
        registerReceiver(receiver, new IntentFilter("action_dialog_share"));

        // A launch from a push notification carries its payload in this bundle, and the detail
        // screen opens on top of this one.
        Bundle bundle = getIntent().getBundleExtra("from_jpush_enter_main_activity");
        if (null != bundle){
            MyPushDetailActivity.push(mContent, MyPushDetailActivity.class,
                    "push_msg_notice", bundle);
            Log.i(TAG, "launchParam exists, redirect to DetailActivity");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // These values are only stored here. onStart applies them, so they take effect only when
        // the activity passes through onStart again. onStart clears them once used, so later
        // starts keep the chosen tab.
        key_mw = intent.getStringExtra("type");
        frag_id = intent.getIntExtra("frag_id", -1);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A non-default font scale goes through the override below, which resets the configuration
        // before the superclass handles the change.
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Whenever fontScale is not 1, each resource lookup resets the configuration to defaults.
     * setToDefaults also sets fontScale to 1, so text keeps its designed size whatever the system
     * font setting is.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res.getConfiguration().fontScale != 1) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // "home" selects tab 0. A frag_id above 0 is applied afterwards and wins; a frag_id of 0
        // has no effect here.
        if (!TextUtils.isEmpty(key_mw) && key_mw.contentEquals("home"))
            setTabIndex(0);
        if (frag_id > 0)
            setTabIndex(frag_id);
        key_mw = null;
        frag_id = -1;
        //JPush注册ID
        if (!isSendJPushId)
            sendJPushRid();
    }

    @Override
    protected void onStop() {
        // Cleared on stop. The page listener sets it to true again only while page 0 is scrolled.
        MyApplication.isIndex = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initData. Both calls must stay, or unregisterReceiver
        // throws.
        unregisterReceiver(receiver);
    }

    public void initViews() {
        mItems = new TabItemHolder[sTabItemIds.length];
        for (int i = 0; i < mItems.length; i++) {
            View view = findViewById(sTabItemIds[i]);
            TabItemHolder tabItemHolder = new TabItemHolder(this, view);
            tabItemHolder.setImageResId(sTabItemImageIds[i * 2], sTabItemImageIds[i * 2 + 1]);

            mItems[i] = tabItemHolder;
            tabItemHolder.getView().setOnClickListener(MainActivity.this);
        }

        mViewPager = (MyViewPager) findViewById(R.id.vp_main);
        // Swiping is off, so pages change only through the tab bar, setTabIndex or onStart.
        mViewPager.setPagingEnabled(false);
        mViewPager.setClipToPadding(false);
        // Keeps all five pages alive, so switching tabs does not recreate their fragments.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                if (i == 0) {
                    MyApplication.isIndex = true;
                } else {
                    MyApplication.isIndex = false;
                }
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // setCurrentItem and setTabBarItem are always called together, so the highlighted tab
        // matches the visible page.
        mViewPager.setCurrentItem(index, false);
        setTabBarItem(index);
    }

    /**
     * Expects an index from 0 to TAB_TOTAL - 1, the indexing the pager and mItems share.
     */
    public void setTabIndex(int index){
        mViewPager.setCurrentItem(index, false);
        setTabBarItem(index);
    }

    /**
     * Refreshes the cached user info for the stored phone number. On success it posts
     * UpdateUserInfoEvent for other screens; a failure is only logged.
     */
    private void queryUserInfo() {
        Map<String, Object> map = new HashMap<>();
        map.put("sjhm", UserManager.getInstance().getPhone());
        NetworkClient.getAPI().getUser(NetworkClient.getBodyString(map)).enqueue(
                new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String obj) {
                        UserInfoVo vo = new Gson().fromJson(obj, UserInfoVo.class);
                        if (vo != null) {
                            UserManager.getInstance().setUserInfo(vo);
                            EventBus.getDefault().post(new UpdateUserInfoEvent());
                        }
                    }

                    @Override
                    public void failure(String message) {
                        Log.w(TAG, "queryUserInfo failure:" + message);
                    }
                }).callCallback);
    }

    private void sendJPushRid(){
        String rid = JPushInterface.getRegistrationID(getApplicationContext());
        // Without a registration id there is nothing to send. isSendJPushId stays false, so the
        // next onStart tries again.
        if (rid.isEmpty()) {
            return;
        } else {
            Log.w(TAG, "JPush rid:" + rid);
        }
        Map<String, Object> map = new HashMap<>();
        map.put("sjhm", UserManager.getInstance().getPhone());
        map.put("registrationid", rid);
        map.put("phonetype", "android");
        NetworkClient.getAPI().saveJPushConfig(NetworkClient.getBodyString(map)).enqueue(
                new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String obj) {
                        isSendJPushId = true;
                    }

                    @Override
                    public void failure(String message) {

                    }
                }).callCallback);
    }

    /**
     * Requests page "0" only to read the unread count. The count is stored, shown as the launcher
     * badge and announced by event. On failure the stored count stays as it was.
     */
    private void queryMsgList() {
        Map<String, Object> map = new HashMap<>();
        map.put("sjhm", UserManager.getInstance().getPhone());

        map.put("pageno", "0");
        NetworkClient.getAPI().getJpushContent(NetworkClient.getBodyString(map)).enqueue(
                new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String obj) {
                        PushMsgVo pushMsgVo = new Gson().fromJson(obj, PushMsgVo.class);
                        if (pushMsgVo != null) {
                            SharedPrefUtil.putInt("jpush_unread_num_key", pushMsgVo.getWdnum());
                            ShortcutBadger.applyCount(mContent.getApplicationContext(), pushMsgVo.getWdnum());
                            EventBus.getDefault().post(new UpdateNewMsgNoticeEvent());
                        }
                    }

                    @Override
                    public void failure(String message) {

                    }
                }).callCallback);
    }

    @Override
    public void onClick(View view) {
        // The tab views are distinct, so at most one of them matches the clicked view.
        for (int i = 0; i < mItems.length; i++) {
            if (mItems[i].getView() == view) {
                mViewPager.setCurrentItem(i, false);
                setTabBarItem(i);
            }
        }
    }

    private void setTabBarItem(int index) {
        for (int i = 0; i < mItems.length; i++) {
            mItems[i].setSelected(index == i);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 是否触发按键为back键
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) { // 按两次后退键退出,间隔不能大于2s,否则不退出
            // Only the first DOWN of a press counts; key repeats and UP events are ignored. Back
            // never reaches super, so this activity is not finished by the back key.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                exitApp();
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    private void exitApp() {
        // Two presses within 2000 ms exit. For example, a first press at 10000 is stored; a second
        // press at 11500 gives a gap of 1500 and exits, while one at 12500 gives 2500 and shows
        // the hint again.
        if (System.currentTimeMillis() - exitTime > 2000) { // 大于2s不退出
            Utils.showToast(this.mContent, "再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else { // 否则退出
            MyApplication.getInstance().AppExit(true);
        }
    }

    /**
     * Maps a page index to a new fragment. An index outside TAB_0..TAB_4 returns null.
     */
    private static Fragment createFragmentFromIndex(int tabIndex) {
        BaseLazyFragment f = null;
        switch (tabIndex) {
            case TAB_0:// 首页
                f = new Tab1Fragment();
                break;
            case TAB_1:// 网点
                f = new Tab2Fragment();
                break;
            case TAB_2:// 指南
                f = new Tab3Fragment();
                break;
            case TAB_3:// 消息
                f = new Tab4Fragment();
                break;
            case TAB_4:// 我的
                f = new Tab5Fragment();
                break;
            default:
                break;
        }
        return f;
    }

    /**
     * FragmentPagerAdapter calls getItem only for a position that has no fragment in the manager
     * yet.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return createFragmentFromIndex(position);
        }

        @Override
        public int getCount() {
            return TAB_TOTAL;
        }
    }

    /**
     * A single tab bar cell. The selected state of its image view chooses between the two
     * drawables of the state list.
     */
    private class TabItemHolder extends ViewHolder {
        private ImageView mImageView;
        private boolean mSelected;

        public TabItemHolder(Context context, View view) {
            super(context, view);
            mImageView = getView().findViewById(R.id.home_tab_item_image_view);
            // Every tab starts unselected, and setTabBarItem then marks one of them.
            this.setSelected(false);
        }

        public boolean isSelected() {
            return mSelected;
        }

        public void setSelected(boolean selected) {
            mSelected = selected;
            mImageView.setSelected(selected);
        }

        public void setImageResId(int unselectedResId, int selectedResId) {
            mImageView.setImageDrawable(UIUtil.getStateListDrawable(getContext(), unselectedResId, selectedResId));
        }
    }

    /**
     * Fetches the share text into shareMsg asynchronously. A JSON error leaves shareMsg unchanged.
     */
    private void queryShareMsg(){
        Map<String, Object> map = new HashMap<>();
        map.put("sjhm", UserManager.getInstance().getPhone());
        NetworkClient.getAPI().ShareApp(NetworkClient.getBodyString(map)).enqueue(
                new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String obj) {
                        try {
                            JSONObject jsonObject = new JSONObject(obj);
                            shareMsg = jsonObject.getString("text");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(String message) {
                        Utils.showToast(mContent, message);
                    }
                }).callCallback);
    }

    /**
     * Any broadcast with the action "action_dialog_share" opens the share dialog.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            selectShare();
        }
    };

    public void selectShare() {
        // The text is fetched only while shareMsg is empty; once set, later shares reuse it.
        if (TextUtils.isEmpty(shareMsg)) {
            queryShareMsg();
        }
        final Dialog dialog = new Dialog(MainActivity.this, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_select_share);
        LinearLayout table_layout = (LinearLayout) dialog.findViewById(R.id.root);
        // The cast requires the dialog root's layout params to be FrameLayout params. The root is
        // then stretched to the full screen width.
        FrameLayout.LayoutParams parames = (FrameLayout.LayoutParams) table_layout
                .getLayoutParams();
        parames.width = getResources().getDisplayMetrics().widthPixels;
        table_layout.setLayoutParams(parames);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.BOTTOM); // 底部弹出
        LinearLayout ll_qq = (LinearLayout) dialog.findViewById(R.id.ll_dialog_qq);
        LinearLayout ll_wechat = (LinearLayout) dialog.findViewById(R.id.ll_dialog_wechat);
        LinearLayout ll_friendquan = (LinearLayout) dialog.findViewById(R.id.ll_dialog_friendquan);
        LinearLayout ll_wb = (LinearLayout) dialog.findViewById(R.id.ll_dialog_wb);
        TextView tv_text = dialog.findViewById(R.id.tv_dialog_text);
        tv_text.setVisibility(View.VISIBLE);

        ll_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The QQ entry shares to QZONE.
                shareAction(SHARE_MEDIA.QZONE);
            }
        });
        ll_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareAction(SHARE_MEDIA.WEIXIN);
            }
        });
        ll_friendquan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareAction(SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        });
        ll_wb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareAction(SHARE_MEDIA.SINA);
            }
        });
    }

    private void shareAction(SHARE_MEDIA type) {
        new ShareAction(this)
                .setPlatform(type)
                .withText(shareMsg)
                .setCallback(umShareListener)
                .share();
    }

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Utils.showToast(mContent, getString(R.string.share_success));
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Utils.showToast(mContent, getString(R.string.share_failure));
            Log.d(TAG, "share error! platform:" + share_media + ",throw:" + throwable.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Utils.showToast(mContent, getString(R.string.share_cancel));
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI, which needs them to finish shares started through
        // ShareAction and to call umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

}
