/*
 * Drives the home screen. It shows the signed-in user's name, level icon and avatar, a four-column
 * grid of menu shortcuts, vehicle and licence counters, three news items and an unread-message
 * dot, and it routes taps to other screens or web pages. initData fills each area from a
 * SharedPreferences cache when one exists, and otherwise from NetworkClient requests whose
 * callbacks rewrite both the cache and the views. EventBus events and a local broadcast receiver
 * refresh the same views later. menuDataVo, myAppsList and the cached menu JSON are shared by the
 * grid, its delete popup and the refresh paths, so they must change together. A scanned QR code is
 * reduced to a numeric document number, checked, and opened as a payment web page.
 */
package com.fentalix.shtp.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.zxing.client.android.CaptureActivity;
import com.fentalix.shtp.MyApplication;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.my.MyDriverLicenseInfoActivity;
import com.fentalix.shtp.activity.my.MyPushDetailActivity;
import com.fentalix.shtp.activity.my.MyPushMsgActivity;
import com.fentalix.shtp.activity.my.MyVehicleInfoActivity;
import com.fentalix.shtp.activity.my.UploadHeadActivity;
import com.fentalix.shtp.activity.setup.MyInfoActivity;
import com.fentalix.shtp.activity.web.WebPayActivity;
import com.fentalix.shtp.activity.web.WebProgTitleActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.base.rvlist.RvBaseAdapter;
import com.fentalix.shtp.base.rvlist.RvViewHolder;
import com.fentalix.shtp.event.UpdateMyAppMenuEvent;
import com.fentalix.shtp.event.UpdateNewMsgNoticeEvent;
import com.fentalix.shtp.event.UpdateUserHeadImgEvent;
import com.fentalix.shtp.event.UpdateUserInfoEvent;
import com.fentalix.shtp.manager.AppKeyMgr;
import com.fentalix.shtp.manager.LoginSuccessDialogMgr;
import com.fentalix.shtp.manager.PermissionManager;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.mode.FunctionIndex;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.Constant;
import com.fentalix.shtp.util.DES;
import com.fentalix.shtp.util.DateUtil;
import com.fentalix.shtp.util.ImageUtil;
import com.fentalix.shtp.util.JPushUtil;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.util.StringUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.LocalFeatureVo;
import com.fentalix.shtp.vo.MenuDataVo;
import com.fentalix.shtp.vo.MyDrvVo;
import com.fentalix.shtp.vo.PageAppNrglVo;
import com.fentalix.shtp.vo.PushMsgVo;
import com.fentalix.shtp.vo.UserInfoVo;
import com.fentalix.shtp.vo.VehicleDriverVo;
import com.fentalix.shtp.vo.WebVo;
import com.fentalix.shtp.widget.CustomPopuWindow;
import com.fentalix.shtp.widget.GridDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页界面：用户信息、我的应用、车辆信息、驾驶证信息、交管资讯
 *
 * */
public class NewMainActivity extends BaseActivity implements View.OnClickListener
        , SwipeRefreshLayout.OnRefreshListener {

    /**我的应用*/
    private RecyclerView mRvMyApp;
    private RvBaseAdapter<PageAppNrglVo.PageAppNrglBaen> newsAdapter;
    private RecyclerView mRvNews;
    private TextView mTvMoreNews;

    private static final String TAG = "NewMainActivity";
    /**
     * Raw list behind the menu grid. It holds the MenuBean entries of mymenu in server order,
     * followed by one trailing LocalFeatureVo for the 更多 tile, so any grid position below mymenu's
     * size is also a mymenu index.
     */
    List myAppsList = new ArrayList();
    private MyAppsAdapter myAppsAdapter;
    /**新闻列表*/
    private List<PageAppNrglVo.PageAppNrglBaen> newsList = new ArrayList<>();
    /**
     * Request code that ties the capture activity started by startScan to the branch in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_CAMERA = 101;
    /**
     * Screen coordinates of the latest touch. dispatchTouchEvent records them before any click or
     * long-click handler runs, so the long-press popup can be placed at the finger's position.
     */
    int rawX;
    int rawY;
    private ImageView mHomeMsgStatus;
    private TextView mTvNumRecordingVehicle;
    private TextView mTvRecentlyScheduledDate;
    private TextView mTvUnpaidAmountProcessedVehicle;
    private TextView mTvUnprocessedViolations;
    private TextView mTvUnpaidAmountProcessedLicense;
    private TextView mTvCumulativeScore;
    private TextView mTvDriverLicenseExpirationDate;
    private TextView mTvAuditExpirationDate;
    private TextView mTvNextClearDate;
    private TextView mTvUnprocessedIllegalQuantity;
    private LoginSuccessDialogMgr loginSuccessDialogMgr;
    private ImageView mIvScan;
    private ImageView mIvNotice;
    private ImageView mIvUserHeadImg;
    private MessageReceiver mMessageReceiver;
    /**
     * Action that MessageReceiver filters on; KEY_MESSAGE and KEY_EXTRAS name the two string
     * extras it reads from that broadcast.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    /**
     * True only between onResume and onPause of this activity. It is static, so it can be read
     * without a reference to the instance.
     */
    public static boolean isForeground = false;
    private LinearLayout llCarInfoLeft;
    private LinearLayout llLicenseInfoLeft;
    private LinearLayout llLicenseInfoRight;
    private RelativeLayout rvCarInfoRight;
    private RelativeLayout rvPedestrianInfoRight;
    private LinearLayout mLlUserCenter;
    private LinearLayout mLlUserInfo;
    private ImageView mUserType;
    private TextView mTvUsername;
    private ImageView mTestIcon;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public int getLayoutId() {
        return R.layout.new_activity_main;
    }

    @Override
    public void bindView() {
        mIvUserHeadImg = findViewById(R.id.iv_user_head_img);
        mIvUserHeadImg.setOnClickListener(this);
        mUserType = findViewById(R.id.home_user_type);
        mLlUserInfo = findViewById(R.id.ll_user_info);
        mLlUserInfo.setOnClickListener(this);
        mTvUsername = findViewById(R.id.tv_username);

        mLlUserCenter = findViewById(R.id.ll_usercenter);
        mLlUserCenter.setOnClickListener(this);

        mTestIcon = findViewById(R.id.test_icon);
        mTestIcon.setVisibility(View.GONE);
        mIvNotice = findViewById(R.id.iv_notice);
        mIvNotice.setOnClickListener(this);
        mHomeMsgStatus = findViewById(R.id.new_msg_status);
        mIvScan = findViewById(R.id.iv_scan);
        mIvScan.setOnClickListener(this);

        llCarInfoLeft = findViewById(R.id.ll_car_info_left);
        llCarInfoLeft.setOnClickListener(this);
        rvCarInfoRight = findViewById(R.id.rv_car_info_right);
        rvCarInfoRight.setOnClickListener(this);
        llLicenseInfoLeft = findViewById(R.id.ll_license_info_left);
        llLicenseInfoLeft.setOnClickListener(this);
        llLicenseInfoRight = findViewById(R.id.ll_license_info_right);
        llLicenseInfoRight.setOnClickListener(this);
        rvPedestrianInfoRight = findViewById(R.id.rv_pedestrian_info_right);
        rvPedestrianInfoRight.setOnClickListener(this);
        mTvUnpaidAmountProcessedVehicle = findViewById(R.id.tv_unpaid_amount_processed_vehicle);
        mTvNumRecordingVehicle = findViewById(R.id.tv_num_recording_vehicle);
        mTvRecentlyScheduledDate = findViewById(R.id.tv_recently_scheduled_date);
        mTvUnprocessedViolations = findViewById(R.id.tv_unprocessed_violations);
        mTvUnpaidAmountProcessedLicense = findViewById(R.id.tv_unpaid_amount_processed_license);
        mTvCumulativeScore = findViewById(R.id.tv_cumulative_score);
        mTvDriverLicenseExpirationDate = findViewById(R.id.tv_driver_license_expiration_date);
        mTvAuditExpirationDate = findViewById(R.id.tv_audit_expiration_date);
        mTvNextClearDate = findViewById(R.id.tv_next_clear_date);
        mTvUnprocessedIllegalQuantity = findViewById(R.id.tv_unprocessed_illegal_quantity);

        //app
        mRvMyApp = findViewById(R.id.rv_features);
        // Four menu tiles per row.
        GridLayoutManager managerb = new GridLayoutManager(this, 4);
        mRvMyApp.setLayoutManager(managerb);
        mRvMyApp.addItemDecoration(new GridDecoration(20));
        //初始化myAppsAdapter
        myAppsAdapter = new MyAppsAdapter(mContent, myAppsList, false, false);
        mRvMyApp.setAdapter(myAppsAdapter);
        // A tile tap casts the item at that grid position to MenuBean and passes it to a new
        // FunctionIndex, then calls checkBlackList on it.
        myAppsAdapter.setOnItemClickListener((position) -> {
            MenuDataVo.MapBean.MenuBean menuBean = (MenuDataVo.MapBean.MenuBean) myAppsList.get(position);
            new FunctionIndex(mContent, menuBean).checkBlackList();
        });
        // The long-press popup gets the pressed view, its position and the last recorded touch
        // point from rawX and rawY, and offers two rows, 排序 and 删除.
        myAppsAdapter.setOnItemLongClickListener((view, position) -> CustomPopuWindow.getInstance(NewMainActivity.this).builder
                .bindView(view, position)
                .setPopupItemList(new String[]{"排序", "删除"})
                .setPointers(rawX, rawY)
                .setOnPopuListItemClickListener(new CustomPopuWindow.OnPopuListItemClickListener() {
                    @Override
                    public void onPopuListItemClick(View v, int index, int which) {
                        // which is the chosen popup row: 0 opens EditMyAppActivity with the
                        // isEditMode extra, and 1 deletes the pressed shortcut.
                        switch (which) {
                            case 0:
                                BaseActivity.push(mContent, EditMyAppActivity.class, "isEditMode", "");
                                break;
                            case 1:
                                // Refuses when mymenu holds fewer than two entries, so a delete
                                // can never leave the grid with no server shortcuts.
                                if (menuDataVo.getMap().getMymenu().size() < 2) {
                                    Utils.showToast(mContent, "删除失败，不能继续删除！");
                                    return;
                                }
                                // Deep copy made through a Gson round trip. The removal happens on
                                // temp only, so menuDataVo and the cached JSON keep their old
                                // contents unless updateMyMenu's request succeeds.
                                MenuDataVo temp = new Gson().fromJson(new Gson().toJson(menuDataVo), MenuDataVo.class);
                                MenuDataVo.MapBean.MenuBean delMenuBean = ((MenuDataVo.MapBean.MenuBean) myAppsList.get(index));
                                // Returns the removed shortcut to the category list named by its
                                // gnzl: 1 goes to wfl, 2 to cjl, 3 to fwl. With any other gnzl it
                                // is only removed from mymenu and added nowhere.
                                if (delMenuBean.getGnzl().equals("1")) {
                                    temp.getMap().getWfl().add(delMenuBean);
                                } else if (delMenuBean.getGnzl().equals("2")) {
                                    temp.getMap().getCjl().add(delMenuBean);
                                } else if (delMenuBean.getGnzl().equals("3")) {
                                    temp.getMap().getFwl().add(delMenuBean);
                                }
                                // index is a grid position. It matches the mymenu index because
                                // setMyAppMenuInfo lays out mymenu first, in the same order.
                                temp.getMap().getMymenu().remove(index);
                                updateMyMenu(temp, delMenuBean);
                                break;
                        }
                    }
                })
                .show());

        //news
        mRvNews = findViewById(R.id.rv_news);
        LinearLayoutManager manager = new LinearLayoutManager(mContent, LinearLayoutManager.VERTICAL, false);
        mRvNews.setLayoutManager(manager);
        //初始化newsAdapter
        newsAdapter = new RvBaseAdapter<PageAppNrglVo.PageAppNrglBaen>(mContent, R.layout.item_news, newsList) {
            @Override
            protected void onBindData(RvViewHolder holder, PageAppNrglVo.PageAppNrglBaen baen, int position) {
                holder.setText(R.id.tv_title, "["+baen.getNrmc()+"]  "+baen.getTitle());
                holder.setText(R.id.tv_time, baen.getSjtitle());
            }
        };
        mRvNews.setAdapter(newsAdapter);
        newsAdapter.setOnItemClickListener(new RvBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Opens WebProgTitleActivity with the fixed title 交管资讯 and the tapped item's xxnr
                // as its second argument.
                BaseActivity.push(mContent, WebProgTitleActivity.class, "交管资讯", newsList.get(position).getXxnr());
            }
        });
        mTvMoreNews = findViewById(R.id.tv_more);
        mTvMoreNews.setOnClickListener(this);

        swipeRefreshLayout = findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light);
        // A pull-down calls onRefresh on this activity.
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        SharedPrefUtil.remove("change_phone_rz_fail_key");
        // Registered before the requests below start, so the UpdateUserInfoEvent and
        // UpdateNewMsgNoticeEvent posted from their callbacks reach the subscriber methods at the
        // end of this class.
        EventBus.getDefault().register(this);

        queryUserInfo();
        // Shows the cached user fields at once. When queryUserInfo's response arrives, its
        // UpdateUserInfoEvent runs setUserInfo again with the server copy.
        setUserInfo();

        checkSysVehDriData();
        checkMyAppMenuData();
        checkUserHeadImg();
        // First page of news, three items.
        queryNews(1,3);
        queryMsgList();
        loginSuccessDialogMgr = new LoginSuccessDialogMgr(mContent, false);
        loginSuccessDialogMgr.startQueryAndShowDialog();

        registerMessageReceiver();
        // Present only when the activity was opened from a push notification. The bundle is
        // forwarded to MyPushDetailActivity under the push_msg_notice key.
        Bundle launchParam = getIntent().getBundleExtra("from_jpush_enter_main_activity");
        if (launchParam != null) {
            MyPushDetailActivity.push(mContent, MyPushDetailActivity.class, "push_msg_notice", launchParam);
            Log.i(TAG, "launchParam exists, redirect to DetailActivity");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // MyApplication.isIndex stays true from onStart until onStop.
        MyApplication.isIndex = true;

        // isSendJPushId becomes true only after the server accepts the registration ID. An empty
        // ID or a failed request leaves it false, so the upload is tried again on the next
        // onStart.
        if (!isSendJPushId) {
            sendJPushRid();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        isForeground = true;
        // Unread count written by queryMsgList. The dot shows for any positive value and hides for
        // 0 or a missing key.
        int jpushNum = SharedPrefUtil.getInt("jpush_unread_num_key", 0);
        if (jpushNum > 0) {
            mHomeMsgStatus.setVisibility(View.VISIBLE);
        } else {
            mHomeMsgStatus.setVisibility(View.GONE);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyApplication.isIndex = false;
    }

    @Override
    protected void onDestroy() {
        // Undoes the two registrations made in initData: the local broadcast receiver and the
        // EventBus subscription.
        if (mMessageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Most cases are gated on isVerifyUser. The break inside the if ends the case for a
        // verified user; otherwise control falls through to the authentication dialog.
        switch (v.getId()) {
            case R.id.iv_user_head_img:
                //设置用户头像
                push(mContent, UploadHeadActivity.class);
                break;
            case R.id.iv_scan:
                //扫一扫前判断用户是否实名认证
                if (UserManager.getInstance().isVerifyUser()) {
                    new PermissionManager(mContent, Constant.PERMS_CAMERA, new PermissionManager.PermsCallBack() {
                        @Override
                        public void success() {
                            startScan();
                        }
                    }).startCheckPerms();
                } else {
                    Utils.showAuthenticateDialog(mContent);
                }
                break;
            case R.id.iv_notice:
                push(mContent, MyPushMsgActivity.class);
                break;
            case R.id.ll_car_info_left:
                if (UserManager.getInstance().isVerifyUser()) {
                    // The URL is base URL + page + ?date=<current millis> + &param=<getH5Param of
                    // a map holding the user's xm>. The current-time value makes every request URL
                    // distinct.
                    Map map = new HashMap();
                    map.put("xm", UserManager.getInstance().getXm());
                    StringBuilder sb = new StringBuilder();
                    sb.append(NetworkClient.getURL())
                            .append("apppage/wfcx/jdccx.jsp")
                            .append("?date=").append(System.currentTimeMillis())
                            .append("&param=").append(NetworkClient.getH5Param(map));
                    WebVo webVo = new WebVo("违法查询", sb.toString());
                    push(mContent, WebPayActivity.class, "违法查询", new Gson().toJson(webVo));
                    break;
                }
                Utils.showAuthenticateDialog(mContent);
                break;
            case R.id.rv_car_info_right:
                if (UserManager.getInstance().isVerifyUser()) {
                    push(mContent, MyVehicleInfoActivity.class);
                    break;
                }
                Utils.showAuthenticateDialog(mContent);
                break;
            case R.id.rv_pedestrian_info_right:
                if (UserManager.getInstance().isVerifyUser()) {
                    // Same URL pattern as the car-info case, but for a different page.
                    Map map = new HashMap();
                    map.put("xm", UserManager.getInstance().getXm());
                    StringBuilder sb = new StringBuilder();
                    sb.append(NetworkClient.getURL())
                            .append("apppage/wfcx/xrfjwfxx.jsp")
                            .append("?date=").append(System.currentTimeMillis())
                            .append("&param=").append(NetworkClient.getH5Param(map));
                    WebVo webVo = new WebVo("违法查询", sb.toString());
                    push(mContent, WebPayActivity.class, "违法查询", new Gson().toJson(webVo));
                    break;
                }
                Utils.showAuthenticateDialog(mContent);
                break;
            case R.id.ll_license_info_left:
                if (UserManager.getInstance().isVerifyUser()) {
                    // The licence page needs dabh and sfzmhm, so these are fetched first, and
                    // queryDriverInfo opens the page from its callback.
                    queryDriverInfo();
                    break;
                }
                Utils.showAuthenticateDialog(mContent);
                break;
            case R.id.ll_license_info_right:
                if (UserManager.getInstance().isVerifyUser()) {
                    push(mContent, MyDriverLicenseInfoActivity.class);
                    break;
                }
                Utils.showAuthenticateDialog(mContent);
                break;
            case R.id.ll_user_info:
                push(mContent, MyInfoActivity.class);
                break;
            case R.id.ll_usercenter:
                push(mContent, UserCenterActivity.class);
                break;
            case R.id.tv_more:
                push(mContent, NewsActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        //刷新车辆、驾驶证信息
        getSysVehDriInfo();
        //刷新应用菜单
        queryConfigOnOff();
    }

    private void setUserInfo() {
        // xydj 3 shows user_icon2 with the name, xydj 2 shows user_icon1 with the name, and any
        // other value, null included, shows user_icon1 with the phone number.
        if ("3".equals(UserManager.getInstance().getXydj())) {
            mUserType.setImageResource(R.drawable.user_icon2);
            mTvUsername.setText(UserManager.getInstance().getXm());
        } else if ("2".equals(UserManager.getInstance().getXydj())) {
            mUserType.setImageResource(R.drawable.user_icon1);
            mTvUsername.setText(UserManager.getInstance().getXm());
        } else {
            mUserType.setImageResource(R.drawable.user_icon1);
            mTvUsername.setText(UserManager.getInstance().getPhone());
        }
    }

    private void checkSysVehDriData() {
        //获取账号的偏好设置
        String vehDriData = SharedPrefUtil.getString(AppKeyMgr.getVehDriKey(mContent), "");
        if (TextUtils.isEmpty(vehDriData)) {
            getSysVehDriInfo();
        } else {
            setSysVehDriInfo(new Gson().fromJson(vehDriData, VehicleDriverVo.DataBean.class));
        }
    }

    private void setSysVehDriInfo(VehicleDriverVo.DataBean data) {
        // Each counter gets a unit suffix, e.g. a getVehwjkwf of 2 shows as 2起, a getBacl of 1 as
        // 1辆 and a getLjjf of 6 as 6分. The date fields are shown as received.
        mTvUnpaidAmountProcessedVehicle.setText(data.getVehwjkwf() + "起");
        mTvNumRecordingVehicle.setText(data.getBacl() + "辆");
        mTvRecentlyScheduledDate.setText(data.getDjrq());
        mTvUnprocessedViolations.setText(data.getVehwclwf() + "起");
        mTvUnpaidAmountProcessedLicense.setText(data.getDrvwjkwf() + "起");
        mTvCumulativeScore.setText(data.getLjjf() + "分");
        mTvDriverLicenseExpirationDate.setText(data.getJszyxqz());
        mTvAuditExpirationDate.setText(data.getSyyxqz());
        mTvNextClearDate.setText(data.getXyqfrq());
        mTvUnprocessedIllegalQuantity.setText(data.getXrfjwjk() + "起");
    }

    /**
     * Last menu configuration loaded from cache or server. The delete popup, deleteOneMenu and
     * addOneMenu read it, so it stays null until checkMyAppMenuData's cache branch or
     * queryConfigOnOff's success has run.
     */
    MenuDataVo menuDataVo;
    /*********
     * 使用当天缓存的应用菜单，否则从网络获取
     */
    protected void checkMyAppMenuData() {
        String myMenuData = SharedPrefUtil.getString(AppKeyMgr.getMyAppMenuKey(mContent), "");
        String currentDate = SharedPrefUtil.getString("cur_date", "");
        // The cache counts only on the day it was saved. E.g. cur_date holding yesterday's
        // getOnlyDate value differs from today's, so the menu is fetched again; an empty cache is
        // fetched the same way.
        if (TextUtils.isEmpty(myMenuData) || (!DateUtil.getOnlyDate().equals(currentDate))) {//为空、陈旧的应用菜单
            // 访问网络，直接用这个接口。
            queryConfigOnOff();
        } else {
            menuDataVo = new Gson().fromJson(myMenuData, MenuDataVo.class);
            setMyAppMenuInfo(menuDataVo.getMap());
            //缓存所有界面上可见的菜单配置信息
            saveVisibilityMenu(menuDataVo.getMap());
        }
    }

    private void setMyAppMenuInfo(MenuDataVo.MapBean menuData) {
        // Rebuilds the grid from scratch each time and appends the local 更多 tile last, so that
        // tile always sits after every server shortcut.
        myAppsList.clear();
        myAppsList.addAll(menuData.getMymenu());
        myAppsList.add(new LocalFeatureVo(R.drawable.g_more, "更多"));
        myAppsAdapter.notifyDataSetChanged();
    }

    private void saveVisibilityMenu(MenuDataVo.MapBean map) {
        // Records which gnid groups appear anywhere and saves them as JSON under
        // AppKeyMgr.getMyMenuKey(). A12 counts as A02 and A13 as A03. mymenu is checked for A01,
        // A02, A03, A07 and A21, wfl for the same set except A21, fwl only for A21, and cjl is not
        // read. Example: mymenu [A12] and fwl [A21] save {"A02":"1","A21":"1"}. Absent groups have
        // no key at all.
        Map visibilityMap = new HashMap();
        List<MenuDataVo.MapBean.MenuBean> mymenu = map.getMymenu();
        for (MenuDataVo.MapBean.MenuBean menuBean : mymenu) {
            if (menuBean.getGnid().equals("A01")) {
                visibilityMap.put("A01", "1");
            }
            if (menuBean.getGnid().equals("A02") || menuBean.getGnid().equals("A12")) {
                visibilityMap.put("A02", "1");
            }
            if (menuBean.getGnid().equals("A03") || menuBean.getGnid().equals("A13")) {
                visibilityMap.put("A03", "1");
            }
            if (menuBean.getGnid().equals("A07")) {
                visibilityMap.put("A07", "1");
            }
            if (menuBean.getGnid().equals("A21")) {
                visibilityMap.put("A21", "1");
            }
        }
        List<MenuDataVo.MapBean.MenuBean> wfl = map.getWfl();
        for (MenuDataVo.MapBean.MenuBean menuBean : wfl) {
            if (menuBean.getGnid().equals("A01")) {
                visibilityMap.put("A01", "1");
            }
            if (menuBean.getGnid().equals("A02") || menuBean.getGnid().equals("A12")) {
                visibilityMap.put("A02", "1");
            }
            if (menuBean.getGnid().equals("A03") || menuBean.getGnid().equals("A13")) {
                visibilityMap.put("A03", "1");
            }
            if (menuBean.getGnid().equals("A07")) {
                visibilityMap.put("A07", "1");
            }
        }
        List<MenuDataVo.MapBean.MenuBean> fwl = map.getFwl();
        for (MenuDataVo.MapBean.MenuBean menuBean : fwl) {
            if (menuBean.getGnid().equals("A21")) {
                visibilityMap.put("A21", "1");
            }
        }
        SharedPrefUtil.putString(AppKeyMgr.getMyMenuKey(), new Gson().toJson(visibilityMap));

    }

    private void deleteOneMenu() {
        // Removes the first 历史缴款 entry, looking in mymenu before wfl, then saves the whole
        // menuDataVo as the cached menu JSON. Returning right after remove means the for-each loop
        // never advances over the changed list.
        MenuDataVo.MapBean map = menuDataVo.getMap();
        List<MenuDataVo.MapBean.MenuBean> myMenuList = map.getMymenu();
        for (MenuDataVo.MapBean.MenuBean menuBean : myMenuList) {
            if (menuBean.getGnmc().equals("历史缴款")) {
                myMenuList.remove(menuBean);
                SharedPrefUtil.putString(AppKeyMgr.getMyAppMenuKey(mContent), new Gson().toJson(menuDataVo));
                return;
            }
        }
        List<MenuDataVo.MapBean.MenuBean> wfl = map.getWfl();
        for (MenuDataVo.MapBean.MenuBean menuBean : wfl) {
            if (menuBean.getGnmc().equals("历史缴款")) {
                wfl.remove(menuBean);
                SharedPrefUtil.putString(AppKeyMgr.getMyAppMenuKey(mContent), new Gson().toJson(menuDataVo));
                return;
            }
        }
    }

    private void addOneMenu(String type, String id, String name) {
        // Builds a MenuBean with fixed fields (gnlx 2, gnzt 3, sxh 16, sfrz 1, null gndz and gntb)
        // plus the given type, id and name. It appends the bean to a category list of menuDataVo
        // and saves the result to the menu cache.
        MenuDataVo.MapBean.MenuBean addMenuBean = new MenuDataVo.MapBean.MenuBean();
        addMenuBean.setGnzl(type);
        addMenuBean.setGnid(id);
        addMenuBean.setGnmc(name);
        addMenuBean.setGndz(null);
        addMenuBean.setGnlx("2");
        addMenuBean.setGntb(null);
        addMenuBean.setGnxh("");
        addMenuBean.setGnzt("3");
        addMenuBean.setSxh("16");
        addMenuBean.setSfrz("1");
        // Only "1" and "2" are matched. Any other type, null included, goes to fwl.
        if ("1".equals(type)) {
            List<MenuDataVo.MapBean.MenuBean> wfl = menuDataVo.getMap().getWfl();
            wfl.add(addMenuBean);
            menuDataVo.getMap().setWfl(wfl);
        } else if ("2".equals(type)) {
            List<MenuDataVo.MapBean.MenuBean> cjl = menuDataVo.getMap().getCjl();
            cjl.add(addMenuBean);
            menuDataVo.getMap().setCjl(cjl);
        } else {
            List<MenuDataVo.MapBean.MenuBean> fwl = menuDataVo.getMap().getFwl();
            fwl.add(addMenuBean);
            menuDataVo.getMap().setFwl(fwl);
        }
        SharedPrefUtil.putString(AppKeyMgr.getMyAppMenuKey(mContent), new Gson().toJson(menuDataVo));
    }

    private void checkUserHeadImg() {
        //检查本地是否有用户头像
        String userHeadImgData = SharedPrefUtil.getString(AppKeyMgr.getUserHeadImgKey(), "");
        if (TextUtils.isEmpty(userHeadImgData)) {
            getUserImg();
        } else {
            setUserHeadImg(userHeadImgData);
        }
    }

    private void setUserHeadImg(String userHeadImgData) {
        //显示用户头像
        Bitmap userBitmap = ImageUtil.base64ToBitmap(userHeadImgData);
        if (userBitmap != null) {
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(15)).override(300, 300);
            Glide.with(this).load(userBitmap).apply(options).into(mIvUserHeadImg);

        }
    }

    private void queryUserInfo() {
        // The loading indicator opened here is closed on both success and failure. A null parse
        // result changes nothing and posts no event.
        showLoading();
        final Map jsonParam = new HashMap();
        jsonParam.put("sjhm", UserManager.getInstance().getPhone());
        String body = NetworkClient.getBodyString(jsonParam);
        BaseCallCallback callback = new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String responseBody) {
                closeLoading();
                UserInfoVo userInfoVo = new Gson().fromJson(responseBody, UserInfoVo.class);
                if (userInfoVo != null) {
                    UserManager.getInstance().setUserInfo(userInfoVo);
                    EventBus.getDefault().post(new UpdateUserInfoEvent());
                }
            }

            @Override
            public void failure(String msg) {
                closeLoading();
                Utils.showToast(mContent, msg);
            }
        }
        );
        NetworkClient.getAPI().getUser(body).enqueue(callback.callCallback);
    }

    void getUserImg() {
        final Map jsonParam = new HashMap();
        // The request asks for imgtype 0 and reads the base64 string from the img field of the
        // response.
        jsonParam.put("imgtype", "0");
        String body = NetworkClient.getBodyString(jsonParam);
        BaseCallCallback callback = new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String responseBody) {
                try {
                    String userHeadImgData = new JSONObject(responseBody).getString("img");
                    // An empty img is neither cached nor shown, so the next checkUserHeadImg
                    // requests it again. A missing img field throws JSONException, which is only
                    // printed.
                    if (!TextUtils.isEmpty(userHeadImgData)) {
                        //缓存我的头像
                        SharedPrefUtil.putString(AppKeyMgr.getUserHeadImgKey(), userHeadImgData);
                        setUserHeadImg(userHeadImgData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(String msg) {
                Utils.showToast(mContent, msg);
            }

        }
        );

        NetworkClient.getAPI().getUserImg(body).enqueue(callback.callCallback);
    }

    protected void queryConfigOnOff() {
        // The whole menu configuration is requested with phoneType Android. It serves both first
        // load and every refresh path.
        final Map jsonParam = new HashMap();
        jsonParam.put("phoneType", "Android");
        String body = NetworkClient.getBodyString(jsonParam);
        BaseCallCallback callback = new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String data) {
                // The raw response string is cached as received, not re-serialized. cur_date is
                // stamped with today's date so checkMyAppMenuData reuses the cache until the date
                // changes.
                menuDataVo = new Gson().fromJson(data, MenuDataVo.class);
                //缓存我的应用菜单
                SharedPrefUtil.putString(AppKeyMgr.getMyAppMenuKey(mContent), data);
                //缓存当前日期
                SharedPrefUtil.putString("cur_date", DateUtil.getOnlyDate());
                setMyAppMenuInfo(menuDataVo.getMap());
                //缓存所有界面上可见的菜单配置信息
                saveVisibilityMenu(menuDataVo.getMap());
            }

            @Override
            public void failure(String msg) {
                Utils.showToast(mContent, msg);
            }
        }
        );

        NetworkClient.getAPI().getMenuAll(body).enqueue(callback.callCallback);
    }

    // 更新app应用菜单
    final void updateMyMenu(MenuDataVo temp, MenuDataVo.MapBean.MenuBean delMenuBean) {
        final Map jsonParam = new HashMap();
        // Only the new mymenu list is sent. The category lists changed in temp stay local.
        jsonParam.put("mymenu", temp.getMap().getMymenu());
        String body = NetworkClient.getBodyString(jsonParam);
        BaseCallCallback callback = new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String responseBody) {
                Utils.showToast(mContent, "保存成功");
                // Local state moves to temp only after the server accepts the change, and a
                // failure leaves the grid and cache as they were. setMyAppMenuInfo then rebuilds
                // myAppsList entirely from temp.
                SharedPrefUtil.putString(AppKeyMgr.getMyAppMenuKey(mContent), new Gson().toJson(temp));
                menuDataVo = temp;
                myAppsList.remove(delMenuBean);
                setMyAppMenuInfo(temp.getMap());
            }

            @Override
            public void failure(String msg) {
                Utils.showToast(mContent, "保存失败!" + msg);
            }
        });
        NetworkClient.getAPI().updateMyMenu(body).enqueue(callback.callCallback);
    }

    private void getSysVehDriInfo() {
        HashMap param = new HashMap();
        // The request body is built from an empty parameter map.
        String body = NetworkClient.getBodyString(param);
        BaseCallCallback callback = new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String data) {
                // Stopping the spinner here and in failure ends the pull-to-refresh started by
                // onRefresh. The check makes the call harmless on the first load, when no refresh
                // is running.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                VehicleDriverVo vehicleDriverVo = new Gson().fromJson(data, VehicleDriverVo.class);
                SharedPrefUtil.putString(AppKeyMgr.getVehDriKey(mContent), new Gson().toJson(vehicleDriverVo.getData()));
                setSysVehDriInfo(vehicleDriverVo.getData());
            }

            @Override
            public void failure(String msg) {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                Utils.showToast(mContent, msg);
            }
        });
        NetworkClient.getAPI().getSysVehDriInfo(body).enqueue(callback.callCallback);
    }

    private void queryDriverInfo() {
        showLoading();
        final Map jsonParam = new HashMap();
        // The lookup is keyed by the user's getZjhm value sent as sfzh, and the loading indicator
        // is closed on both outcomes.
        jsonParam.put("sfzh", UserManager.getInstance().getZjhm());
        String body = NetworkClient.getBodyString(jsonParam);
        NetworkClient.getAPI().myDrvNew(body).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String responseBody) {
                closeLoading();
                MyDrvVo myDrvVo = new Gson().fromJson(responseBody, MyDrvVo.class);
                // The page opens only when both dabh and sfzmhm are non-empty. Otherwise the tap
                // ends silently once loading closes. This URL puts param before a qqsj timestamp.
                if (!TextUtils.isEmpty(myDrvVo.getDabh()) && !TextUtils.isEmpty(myDrvVo.getSfzmhm())) {
                    Map map = new HashMap();
                    map.put("jszh", myDrvVo.getSfzmhm());
                    map.put("dabh", myDrvVo.getDabh());
                    map.put("sjlx", "1");
                    StringBuilder sb = new StringBuilder();
                    sb.append(NetworkClient.getURL())
                            .append("apppage/wfcx/jszcxdetail.jsp")
                            .append("?param=").append(NetworkClient.getH5Param(map))
                            .append("&qqsj=").append(System.currentTimeMillis());
                    WebVo webVo = new WebVo("违法查询", sb.toString());
                    push(mContent, WebPayActivity.class, "违法查询", new Gson().toJson(webVo));
                }
            }

            @Override
            public void failure(String msg) {
                closeLoading();
                Utils.showToast(mContent, msg);
            }
        }
        ).callCallback);
    }

    private void queryMsgList() {
        Map param = new HashMap();
        param.put("sjhm", UserManager.getInstance().getPhone());
        // Requests page 0 of the push message list for the user's phone number.
        param.put("pageno", "0");
        String body = NetworkClient.getBodyString(param);
        NetworkClient.getAPI().getJpushContent(body).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String responseBody) {
                PushMsgVo pushMsgVo = new Gson().fromJson(responseBody, PushMsgVo.class);
                if (pushMsgVo != null) {
                    // wdnum is stored where onResume and onUpdateNewMsgNoticeEvent read it, is
                    // applied as the launcher icon badge count, and triggers the event that
                    // refreshes the dot. Failure is ignored.
                    SharedPrefUtil.putInt("jpush_unread_num_key", pushMsgVo.getWdnum());
                    //更新桌面图标未读数角标
                    ShortcutBadger.applyCount(mContent.getApplicationContext(), pushMsgVo.getWdnum());
                    EventBus.getDefault().post(new UpdateNewMsgNoticeEvent());
                }
            }

            @Override
            public void failure(String msg) {

            }
        }).callCallback);
    }

    /**
     * Per-instance flag set by sendJPushRid's success callback and read in onStart.
     */
    private boolean isSendJPushId = false;

    private void sendJPushRid() {
        String rid = JPushInterface.getRegistrationID(getApplicationContext());
        // Returns without sending, and without setting isSendJPushId, when no JPush registration
        // ID is available yet.
        if (rid.isEmpty()) {
            return;
        }
        Log.w(TAG, "JPush rid:" + rid);
        Map param = new HashMap();
        param.put("sjhm", UserManager.getInstance().getPhone());
        // The registration ID is linked to the user's phone number with phonetype android.
        param.put("registrationid", rid);
        param.put("phonetype", "android");
        String body = NetworkClient.getBodyString(param);
        NetworkClient.getAPI().saveJPushConfig(body).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String responseBody) {
                isSendJPushId = true;
            }

            @Override
            public void failure(String msg) {

            }
        }).callCallback);
    }

    private void queryNews(int pageNum, int pageSize) {
        Map param = new HashMap();
        param.put("pageNum", pageNum);
        param.put("pageSize", pageSize);
        String body = NetworkClient.getBodyString(param);
        NetworkClient.getAPI().getPageAppNrgl(body).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String responseBody) {
                // A null body or a null or empty resultData leaves the news list unchanged.
                // Otherwise the items are handed to the adapter's addDatasTop.
                PageAppNrglVo pageAppNrglVo  = new Gson().fromJson(responseBody, PageAppNrglVo.class);
                if (pageAppNrglVo != null) {
                    List<PageAppNrglVo.PageAppNrglBaen> resultData = pageAppNrglVo.getResultData();
                    if (resultData != null && resultData.size() > 0) {
                        newsAdapter.addDatasTop(resultData);
                    }
                }

            }

            @Override
            public void failure(String msg) {
            }
        }).callCallback);
    }

    protected void userShare() {
        // Sends a fixed businessPrincipalId and opens the returned url in WebPayActivity titled
        // 违法处理. An empty url opens nothing, and a missing url field is printed as a JSONException
        // after loading has closed.
        showLoading();
        Map param = new HashMap();
        param.put("businessPrincipalId", "p00000000000000000005");

        String body = NetworkClient.getBodyString(param);
        NetworkClient.getAPI().userShare(body).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String responseBody) {
                closeLoading();
                try {
                    String url = new JSONObject(responseBody).getString("url");
                    if (!TextUtils.isEmpty(url)) {
                        WebVo webVo = new WebVo("违法处理", url);
                        push(mContent, WebPayActivity.class, "违法处理", new Gson().toJson(webVo));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(String msg) {
                closeLoading();
                Utils.showToast(mContent, msg);
            }
        }).callCallback);
    }

    void startScan() {
        // Opens the capture screen. Its result comes back to onActivityResult under
        // REQUEST_CODE_CAMERA.
        Intent intent = new Intent(this, CaptureActivity.class);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanned text takes one of three forms: text wrapped in asterisks, the payment-page
        // URL carrying a JSON param, or anything else, where a bn= query value is taken if present
        // and otherwise the whole text is used.
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (resultCode == RESULT_OK) {
                String qrCode = data.getStringExtra("result");
                // Strips one asterisk from each end, e.g. *310115123456789* becomes
                // 310115123456789.
                if (qrCode.startsWith("*") && qrCode.endsWith("*")) {
                    checkJDSBH(qrCode.substring(1, qrCode.length() - 1));
                } else if (qrCode.contains("https://sh.122.gov.cn/shjjappapi/payPage/paydetails.jsp?")) {
                    int index = qrCode.lastIndexOf("param=");
                    if (index == -1) {
                        Utils.showToast(mContent, getString(R.string.scan_qr_code));
                        return;
                    }
                    // index + 6 skips the six characters of param=, so everything after the last
                    // param= is parsed as a JSON object.
                    String json = qrCode.substring(index + 6);
                    Log.d("json", json);
                    try {
                        JSONObject object = new JSONObject(json);
                        // The jdsbh field is decoded with DES.decode and a fixed key. Any failure
                        // in parsing or decoding shows the scan_qr_code message.
                        String jdsbh = DES.decode(object.getString("jdsbh"), "smpay608");
                        checkJDSBH(jdsbh);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.showToast(mContent, getString(R.string.scan_qr_code));
                    }

                } else {//判断是否包含bn=
                    // Example: a?x=1&bn=3101151234567890&y=2 is cut at the last bn= to
                    // bn=3101151234567890&y=2, split on &, and the first piece loses its bn=
                    // prefix to give 3101151234567890.
                    int index = qrCode.lastIndexOf("bn=");
                    if (index == -1) {
                        checkJDSBH(qrCode);
                    } else {
                        String bnArr = qrCode.substring(index);
                        String[] bns = bnArr.split("&");
                        String bn = "";
                        for (String pr : bns) {
                            if (pr.startsWith("bn=")) {
                                bn = pr.replaceFirst("bn=", "");
                                break;
                            }
                        }
                        checkJDSBH(bn);
                    }
                }
            }
        }
    }

    private void checkJDSBH(String jdsbh) {
        // The number must first pass StringUtil.isNumber. After that, only lengths 15 and 16 can
        // pass: a 10-digit number has its own error message, and every other length falls to the
        // else branch.
        if (!StringUtil.isNumber(jdsbh)) {
            Utils.showToast(mContent, getString(R.string.scan_right_decide_num));
            return;
        }
        //校验，校验通过后，直接跳转
        if (!TextUtils.isEmpty(jdsbh) && (jdsbh.length() == 10 || jdsbh.length() == 15
                || jdsbh.length() == 16)) {
            if (jdsbh.length() == 10) {
                Utils.showToast(mContent, getString(R.string.decide_num_10_error));
                return;
            }
            // Both accepted lengths must start with 31.
            if (!jdsbh.startsWith("31")) {
                Utils.showToast(mContent, getString(R.string.decide_num_not_start_31));
                return;
            }
            // Example: for 3101151234567890, the part from index 6 to the second-to-last digit is
            // 123456789, and 123456789 % 9 = 0, which equals the last digit, so the number passes.
            // A last digit of 5 would be rejected.
            if (jdsbh.length() == 16) {
                //16位决定书编号：末位为第7位到倒数第2位组成的数对9取余
                String origin = jdsbh.substring(6, jdsbh.length() - 1);
                int checkDigit = Integer.valueOf(jdsbh.substring(jdsbh.length() - 1));
                int expected = Integer.valueOf(origin) % 9;
                if (checkDigit != expected) {
                    Utils.showToast(mContent, getString(R.string.scan_right_decide_num));
                    return;
                }
            }
            //直接跳转网页
            Map map = new HashMap();
            map.put("jdsbh", jdsbh);
            StringBuilder sb = new StringBuilder();
            sb.append(NetworkClient.getURL())
                    .append("apppage/wfjk/jdsjk.jsp")
                    .append("?date=").append(System.currentTimeMillis())
                    .append("&param=").append(NetworkClient.getH5Param(map));
            WebVo webVo = new WebVo("违法缴款", sb.toString());
            push(mContent, WebPayActivity.class, "违法缴款", new Gson().toJson(webVo));
        } else {
            Utils.showToast(mContent, getString(R.string.scan_right_decide_num));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Coordinates are recorded for every touch before normal dispatch, which the long-press
        // popup in bindView needs.
        rawX = (int) ev.getRawX();
        rawY = (int) ev.getRawY();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any non-default font scale calls getResources, which forces the scale back to 1 before
        // the superclass handles the change.
        if (newConfig.fontScale != 1) {//非默认值
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        // Whenever the resources report a fontScale other than 1, they are reset to a default
        // Configuration. This keeps text at its normal size whatever the system font setting is,
        // and it also resets the other configuration fields to their defaults.
        Resources res = super.getResources();
        if (res.getConfiguration().fontScale != 1) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always only shows the hint.
     */
    private long exitTime = 0;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back-key event is consumed, so this screen never finishes through the default back
        // handling. Only the first ACTION_DOWN of a press, with repeat count 0, counts toward
        // exiting.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                exitApp();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 监听点击两次返回键退出应用
     */
    private void exitApp() {
        // Example: a press at time t shows the hint and stores t. A second press at t+1500 ms
        // exits the app, while one at t+2500 ms shows the hint again and stores the new time.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Utils.showToast(mContent, "再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            MyApplication.getInstance().AppExit(true);
        }
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // The receiver is registered with LocalBroadcastManager, so it only gets broadcasts sent
        // through that manager inside this app.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    private void setCostomMsg(String msg) {
        // The msg argument is not used; any received message only makes the unread dot visible.
        mHomeMsgStatus.setVisibility(View.VISIBLE);
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A message with non-empty extras gets a second line in the built text. Any
                // exception inside onReceive is caught and dropped.
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String message = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append(KEY_MESSAGE + " : " + message + "\n");
                    if (!JPushUtil.isEmpty(extras)) {
                        showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                    }
                    setCostomMsg(showMsg.toString());
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * MAIN thread mode lets the subscriber methods below touch views even when the event is posted
     * from a network callback thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUserInfoEvent(UpdateUserInfoEvent event) {
        setUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMyAppMenuEvent(UpdateMyAppMenuEvent event) {
        // Refetches the whole menu from the server, replacing the cached menu and the grid.
        queryConfigOnOff();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUserHeadImgEvent(UpdateUserHeadImgEvent event) {
        // Re-reads the cached avatar. An empty cache triggers getUserImg.
        checkUserHeadImg();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateNewMsgNoticeEvent(UpdateNewMsgNoticeEvent event) {
        // Same rule as onResume: the dot shows only while the stored unread count is above 0.
        if (SharedPrefUtil.getInt("jpush_unread_num_key", 0) > 0) {
            mHomeMsgStatus.setVisibility(View.VISIBLE);
        } else {
            mHomeMsgStatus.setVisibility(View.GONE);
        }
    }
}
