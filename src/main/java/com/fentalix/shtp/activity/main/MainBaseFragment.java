/*
 * Builds the shared home screen: a user header, vehicle, licence and pedestrian violation
 * summaries, a "my apps" grid and a news list, filled from SharedPrefUtil caches or from network
 * calls. bindView looks up every view and wires clicks to onClick, and it must run before
 * onLazyFirstLoad, which registers for EventBus and then loads the user info, head image, driver
 * info and menu in that order. The cached menu is reused only on the day it was saved, while
 * cached driver info is reused until a pull-to-refresh replaces it. Subclasses supply
 * initFeatures, which must set featuresRecycler and adapter because showMenu notifies adapter, and
 * onOtherClick for view ids the shared switch does not handle.
 */
package com.fentalix.shtp.activity.main;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.my.MyDriverLicenseInfoActivity;
import com.fentalix.shtp.activity.my.MyPushMsgActivity;
import com.fentalix.shtp.activity.my.MyVehicleInfoActivity;
import com.fentalix.shtp.activity.my.UploadHeadActivity;
import com.fentalix.shtp.activity.setup.MyInfoActivity;
import com.fentalix.shtp.activity.web.WebPayActivity;
import com.fentalix.shtp.activity.web.WebProgTitleActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.base.BaseLazyFragment;
import com.fentalix.shtp.base.rvlist.RvBaseAdapter;
import com.fentalix.shtp.base.rvlist.RvViewHolder;
import com.fentalix.shtp.event.NewsEvent;
import com.fentalix.shtp.event.UpdateMyAppMenuEvent;
import com.fentalix.shtp.event.UpdateNewMsgNoticeEvent;
import com.fentalix.shtp.event.UpdateUserHeadImgEvent;
import com.fentalix.shtp.event.UpdateUserInfoEvent;
import com.fentalix.shtp.manager.AppKeyMgr;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.DateUtil;
import com.fentalix.shtp.util.ImageUtil;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.LocalFeatureVo;
import com.fentalix.shtp.vo.MenuDataVo;
import com.fentalix.shtp.vo.MyDrvVo;
import com.fentalix.shtp.vo.PageAppNrglVo;
import com.fentalix.shtp.vo.VehicleDriverVo;
import com.fentalix.shtp.vo.WebVo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基类Fragment
 */
public abstract class MainBaseFragment extends BaseLazyFragment implements
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = MainBaseFragment.class.getSimpleName();
    /**
     * 下拉刷新控件
     */
    protected SwipeRefreshLayout refreshLayout;
    /**
     * 头像图片
     */
    protected ImageView userHeadImage;
    /**
     * 用户类型标识
     */
    protected ImageView userTypeImage;
    /**
     * 测试标识
     */
    protected ImageView testIcon;
    /**
     * 用户名
     */
    protected TextView usernameText;
    /**
     * 有消息时，图片消息标记为显示
     */
    protected ImageView newMsgStatus;
    /**
     * 车辆未缴款违法量
     */
    protected TextView unpaidVehicleNum;
    /**
     * 备案车辆数
     */
    protected TextView recordingVehicleNum;
    /**
     * 最近日期
     */
    protected TextView recentlyScheduledDate;
    /**
     * 未处理违法量
     */
    protected TextView unprocessedViolations;
    /**
     * 驾驶证未缴款违法量
     */
    protected TextView unpaidLicenseNum;
    /**
     * 驾驶证累计记分
     */
    protected TextView cumulativeScore;
    /**
     * 驾驶证有效期
     */
    protected TextView driverLicenseExpiry;
    /**
     * 审验有效期
     */
    protected TextView auditExpiry;
    /**
     * 下次清分日期
     */
    protected TextView nextClearDate;
    /**
     * 行人违法数量
     */
    protected TextView unprocessedIllegalCount;
    /**
     * 我的常用应用列表
     */
    protected RecyclerView featuresRecycler;
    /**
     * 交管资讯列表
     */
    protected RecyclerView newsRecycler;
    /**
     * 更多按钮
     */
    protected TextView moreText;
    /***
     * 我的应用列表数据
     */
    protected List<Object> menuItems = new ArrayList<>();
    /**
     * 我的常用应用适配器
     */
    protected MyAppsAdapter adapter;
    /**
     * 交管资讯列表适配器
     */
    protected RvBaseAdapter<PageAppNrglVo.PageAppNrglBaen> newsAdapter;
    /**
     * 交管资讯数据
     */
    protected List<PageAppNrglVo.PageAppNrglBaen> newsList = new ArrayList<>();
    /**
     * 菜单模型
     */
    protected MenuDataVo menuData;

    /**
     * 加载缓存的菜单数据，缓存不是当天的则重新请求
     */
    protected void loadCachedMenu() {
        // The menu JSON is cached per activity, and "cur_date" holds the day it was stored, in
        // DateUtil.getOnlyDate format.
        String mapStr = SharedPrefUtil.getString(AppKeyMgr.getMyAppMenuKey(activity), "");
        String msince = SharedPrefUtil.getString("cur_date", "");
        // The cache is refused when it is empty or from another day. For example, a menu saved
        // yesterday gives a different date string, so requestMenu runs and the return stops the
        // stale copy from being shown.
        if (TextUtils.isEmpty(mapStr) || !DateUtil.getOnlyDate().equals(msince)) {
            requestMenu();
            return;
        }
        // This parses the same raw response body that requestMenu stored, so both paths end in the
        // same showMenu plus saveMenuSelection sequence and the selection flags are rebuilt from
        // the cache as well.
        menuData = new Gson().fromJson(mapStr, MenuDataVo.class);
        showMenu(menuData.getMap());
        saveMenuSelection(menuData.getMap());
    }

    /**
     * 加载车辆和驾驶证信息，有缓存时先显示缓存数据
     */
    protected void loadDriverInfo() {
        // This cache has no date check; once written it is shown until requestDriverInfo
        // overwrites it, which happens on an empty cache or on pull-to-refresh.
        String json = SharedPrefUtil.getString(AppKeyMgr.getVehDriKey(activity), "");
        if (TextUtils.isEmpty(json)) {
            requestDriverInfo();
            return;
        }
        // Only the DataBean part is cached by requestDriverInfo, so it is parsed as DataBean, not
        // as the whole VehicleDriverVo.
        VehicleDriverVo.DataBean dataBean = new Gson().fromJson(json, VehicleDriverVo.DataBean.class);
        showDriverInfo(dataBean);
    }

    /**
     * These subscribers only receive events after onLazyFirstLoad registers this fragment. They run on
     * the main thread because they touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMenuChangeEvent(UpdateMyAppMenuEvent event) {
        // 重新加载菜单
        requestMenu();
    }

    /**
     * Appends a page of news carried as a JSON string in the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewsEvent(NewsEvent event) {
        // An empty payload and a payload with no resultData entries are ignored, so the list keeps
        // its current rows.
        if (TextUtils.isEmpty(event.getData())) {
            return;
        }
        PageAppNrglVo pageAppNrglVo = new Gson().fromJson(event.getData(), PageAppNrglVo.class);
        if (pageAppNrglVo == null) {
            return;
        }
        List<PageAppNrglVo.PageAppNrglBaen> datas = pageAppNrglVo.getResultData();
        if (datas == null || datas.size() <= 0) {
            return;
        }
        // The new items go through newsAdapter.addDatas, and nothing here clears newsList first.
        newsAdapter.addDatas(datas);
    }

    /**
     * Shows the badge only when the stored unread count is above zero. Both branches read the same
     * preference, so a count of 3 gives VISIBLE and 0 gives GONE whether or not the event is null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnreadMsgEvent(UpdateNewMsgNoticeEvent event) {
        // 根据是否有消息显示标识
        if (event != null && SharedPrefUtil.getInt("jpush_unread_num_key", 0) > 0) {
            newMsgStatus.setVisibility(View.VISIBLE);
        } else {
            int unreadCount = SharedPrefUtil.getInt("jpush_unread_num_key", 0);
            if (unreadCount > 0) {
                newMsgStatus.setVisibility(View.VISIBLE);
            } else {
                newMsgStatus.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reloads the avatar from the Base64 cache, or asks the host activity for it when nothing is
     * cached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHeadImageEvent(UpdateUserHeadImgEvent event) {
        // 重新加载头像
        loadHeadImage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoEvent(UpdateUserInfoEvent event) {
        // 刷新用户信息
        refreshUserInfo();
    }

    /**
     * 获取菜单数据
     */
    protected void requestMenu() {
        // The request body carries only the platform name; no user field is added here.
        Map<String, String> map = new HashMap<>();
        map.put("phoneType", "Android");
        NetworkClient.getAPI().getMenuAll(NetworkClient.getBodyString(map))
                .enqueue(new BaseCallCallback(activity, new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String res) {
                        // menuData is replaced before showMenu, so later edits in saveMenu and its
                        // subclass callers act on this fresh object.
                        menuData = new Gson().fromJson(res, MenuDataVo.class);
                        // 缓存菜单
                        SharedPrefUtil.putString(AppKeyMgr.getMyAppMenuKey(activity), res);
                        // Stamping today's date lets loadCachedMenu accept the cache for the rest
                        // of the day without another request.
                        SharedPrefUtil.putString("cur_date", DateUtil.getOnlyDate());
                        // 展示菜单
                        showMenu(menuData.getMap());
                        // 保存菜单选择状态
                        saveMenuSelection(menuData.getMap());
                    }

                    @Override
                    public void failure(String error) {
                        // On failure the previous menu stays on screen and the cache is left
                        // untouched.
                        Utils.showToast(activity, error);
                    }
                }).callCallback);
    }

    /**
     * 违法查询
     */
    protected void queryViolations() {
        // 显示加载中
        showLoading(activity);
        // The request is keyed by the logged-in user's ID number, read from UserManager.getZjhm.
        Map<String, String> params = new HashMap<>();
        params.put("sfzh", UserManager.getInstance().getZjhm());
        NetworkClient.getAPI().myDrvNew(NetworkClient.getBodyString(params))
                .enqueue(new BaseCallCallback(activity, new BaseCallCallback.InterfaceCall() {

                    @Override
                    public void success(String result) {
                        // The loading indicator is closed first on both the success and failure
                        // paths, so it never stays up after a reply.
                        closeLoading();
                        MyDrvVo myDrvVo = new Gson().fromJson(result, MyDrvVo.class);
                        // If either dabh or sfzmhm is empty, the method returns with no page
                        // opened and no message shown.
                        if (TextUtils.isEmpty(myDrvVo.getDabh())
                                || TextUtils.isEmpty(myDrvVo.getSfzmhm())) {
                            return;
                        }
                        // A second parameter map, built from the reply, is encoded with getH5Param
                        // into the detail page URL; sjlx is fixed at "1".
                        Map<String, String> params = new HashMap<>();
                        params.put("jszh", myDrvVo.getSfzmhm());
                        params.put("dabh", myDrvVo.getDabh());
                        params.put("sjlx", "1");
                        // The URL is base + path + "?param=" + the encoded params + "&qqsj=" + the
                        // current time in milliseconds, so each launch gets a different URL.
                        StringBuilder urlB = new StringBuilder(NetworkClient.getBaseURL());
                        urlB.append("shjjappapi/apppage/wfcx/jszcxdetail.jsp");
                        urlB.append("?param=").append(NetworkClient.getH5Param(params));
                        urlB.append("&qqsj=").append(System.currentTimeMillis());
                        WebVo webVo = new WebVo("违法查询", urlB.toString());
                        // The WebVo is passed to WebPayActivity as a JSON string, together with
                        // the title.
                        BaseActivity.push(activity, WebPayActivity.class,
                                "违法查询", new Gson().toJson(webVo));
                    }

                    @Override
                    public void failure(String error) {
                        closeLoading();
                        Utils.showToast(activity, error);
                    }
                }).callCallback);
    }

    /**
     * 获取车辆和驾驶证信息
     */
    protected void requestDriverInfo() {
        // The request body is an empty map.
        HashMap<String, String> map = new HashMap<>();
        NetworkClient.getAPI().getSysVehDriInfo(NetworkClient.getBodyString(map))
                .enqueue(new BaseCallCallback(activity, new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String result) {
                        // 关闭下拉刷新
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }

                        // Only getData() is cached, matching the DataBean parse in loadDriverInfo.
                        VehicleDriverVo vehicleDriverVo = new Gson()
                                .fromJson(result, VehicleDriverVo.class);
                        // 缓存数据
                        SharedPrefUtil.putString(AppKeyMgr.getVehDriKey(activity),
                                new Gson().toJson(vehicleDriverVo.getData()));
                        showDriverInfo(vehicleDriverVo.getData());
                    }

                    @Override
                    public void failure(String error) {
                        // 关闭下拉刷新
                        if (refreshLayout.isRefreshing()) {
                            // On failure the spinner is stopped and the previously shown values
                            // are kept.
                            refreshLayout.setRefreshing(false);
                        }
                        Utils.showToast(activity, error);
                    }
                }).callCallback);
    }

    /**
     * 保存菜单选择状态
     *
     * @param mapBean
     */
    protected void saveMenuSelection(MenuDataVo.MapBean mapBean) {
        // Reduces the menu to a flag map that marks which function groups appear anywhere. Every
        // list must be non-null, and every gnid must be non-null, because equals is called on it.
        Map<String, String> map = new HashMap<>();
        // In mymenu, A12 is recorded as A02 and A13 as A03, so either id sets the same flag.
        for (MenuDataVo.MapBean.MenuBean menuBean : mapBean.getMymenu()) {
            if (menuBean.getGnid().equals("A01")) {
                map.put("A01", "1");
            }
            if (menuBean.getGnid().equals("A02") || menuBean.getGnid().equals("A12")) {
                map.put("A02", "1");
            }
            if (menuBean.getGnid().equals("A03") || menuBean.getGnid().equals("A13")) {
                map.put("A03", "1");
            }
            if (menuBean.getGnid().equals("A07")) {
                map.put("A07", "1");
            }
            if (menuBean.getGnid().equals("A21")) {
                map.put("A21", "1");
            }
        }
        // The wfl list is checked for the same ids except A21.
        for (MenuDataVo.MapBean.MenuBean menuBean : mapBean.getWfl()) {
            if (menuBean.getGnid().equals("A01")) {
                map.put("A01", "1");
            }
            if (menuBean.getGnid().equals("A02") || menuBean.getGnid().equals("A12")) {
                map.put("A02", "1");
            }
            if (menuBean.getGnid().equals("A03") || menuBean.getGnid().equals("A13")) {
                map.put("A03", "1");
            }
            if (menuBean.getGnid().equals("A07")) {
                map.put("A07", "1");
            }
        }
        // fwl contributes only the A21 flag.
        for (MenuDataVo.MapBean.MenuBean menuBean : mapBean.getFwl()) {
            if (menuBean.getGnid().equals("A21")) {
                map.put("A21", "1");
            }
        }
        // For example, mymenu holding A12 and fwl holding A21 stores {"A02":"1","A21":"1"}; groups
        // that are not found get no key at all.
        SharedPrefUtil.putString(AppKeyMgr.getMyMenuKey(), new Gson().toJson(map));
    }

    /**
     * 展示菜单
     *
     * @param menuData 菜单
     */
    protected void showMenu(MenuDataVo.MapBean menuData) {
        // The list is rebuilt, not merged: the mymenu items come first and a local "more" tile
        // always comes last. With 5 menu items it holds 6 entries, and index 5 is the LocalFeatureVo.
        menuItems.clear();
        // The parameter shadows the menuData field. Its mymenu list must be non-null.
        menuItems.addAll(menuData.getMymenu());
        menuItems.add(new LocalFeatureVo(R.drawable.g_more, "更多"));
        adapter.notifyDataSetChanged();
    }

    /**
     * 展示车辆和驾驶证信息
     *
     * @param bean
     */
    protected void showDriverInfo(final VehicleDriverVo.DataBean bean) {
        // Counts get a unit suffix (起 for cases, 辆 for vehicles, 分 for points), and dates are
        // shown as received. For example, ljjf 6 shows as "6分". The bean must be non-null.
        unpaidVehicleNum.setText(bean.getVehwjkwf() + "起");
        recordingVehicleNum.setText(bean.getBacl() + "辆");
        recentlyScheduledDate.setText(bean.getDjrq());
        unprocessedViolations.setText(bean.getVehwclwf() + "起");
        unpaidLicenseNum.setText(bean.getDrvwjkwf() + "起");
        cumulativeScore.setText(bean.getLjjf() + "分");
        driverLicenseExpiry.setText(bean.getJszyxqz());
        auditExpiry.setText(bean.getSyyxqz());
        nextClearDate.setText(bean.getXyqfrq());
        unprocessedIllegalCount.setText(bean.getXrfjwjk() + "起");
    }

    /**
     * 加载头像
     */
    protected void loadHeadImage() {
        // The avatar is cached as a Base64 string. When it is empty, the host activity, cast to
        // NewMainActivity, is asked to fetch it.
        String imagePath = SharedPrefUtil.getString(AppKeyMgr.getUserHeadImgKey(), "");
        if (!TextUtils.isEmpty(imagePath)) {
            // If the string does not decode to a bitmap, nothing is loaded and the current image
            // stays.
            Bitmap bitmap = ImageUtil.base64ToBitmap(imagePath);
            if (null != bitmap) {
                // The image is drawn with 15-pixel rounded corners and resized to 300x300 before
                // it is set into userHeadImage.
                RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(15))
                        .override(300, 300);
                Glide.with(activity).load(bitmap).apply(options).into(userHeadImage);
            }
        } else {
            // 本地没有缓存的头像
            ((NewMainActivity) getActivity()).getUserImg();
        }
    }

    /**
     * 刷新用户信息
     */
    protected void refreshUserInfo() {
        // When xydj is "3" or "2", the name (xm) is shown; any other value, including null, shows
        // the phone number instead. Only "3" uses user_icon2.
        if ("3".equals(UserManager.getInstance().getXydj())) {
            userTypeImage.setImageResource(R.drawable.user_icon2);
            usernameText.setText(UserManager.getInstance().getXm());
        } else if ("2".equals(UserManager.getInstance().getXydj())) {
            userTypeImage.setImageResource(R.drawable.user_icon1);
            usernameText.setText(UserManager.getInstance().getXm());
        } else {
            userTypeImage.setImageResource(R.drawable.user_icon1);
            usernameText.setText(UserManager.getInstance().getPhone());
        }

        // 隐藏测试标识
        testIcon.setVisibility(View.GONE);
    }

    /**
     * 保存菜单
     *
     * @param menuData 菜单
     * @param menu     菜单
     */
    protected void saveMenu(final MenuDataVo menuData, final MenuDataVo.MapBean.MenuBean menu) {
        // Only the mymenu list is sent. The category lists changed by the caller are sent only
        // inside the cached copy written on success.
        Map<String, Object> map = new HashMap<>();
        map.put("mymenu", menuData.getMap().getMymenu());
        NetworkClient.getAPI().updateMyMenu(NetworkClient.getBodyString(map))
                .enqueue(new BaseCallCallback(activity, new BaseCallCallback.InterfaceCall() {
                    @Override
                    public void success(String result) {
                        Utils.showToast(activity, "保存成功");
                        // 缓存当前菜单数据
                        SharedPrefUtil.putString(AppKeyMgr.getMyAppMenuKey(activity), new Gson().toJson(menuData));
                        // The field is reassigned only after the server accepts the change.
                        MainBaseFragment.this.menuData = menuData;
                        // 从列表移除菜单项
                        menuItems.remove(menu);
                        // 刷新列表
                        showMenu(menuData.getMap());
                    }

                    @Override
                    public void failure(String error) {
                        Utils.showToast(activity, "保存失败!" + error);
                    }
                }).callCallback);
    }

    @Override
    public void bindView() {
        // Views are looked up here, and every later method depends on them. bindView must
        // therefore run before onLazyFirstLoad or any event delivery.
        userHeadImage = (ImageView) rootView.findViewById(R.id.iv_user_head_img);
        // A tap on the avatar opens the upload screen through onClick.
        userHeadImage.setOnClickListener(this);

        userTypeImage = rootView.findViewById(R.id.home_user_type);
        usernameText = rootView.findViewById(R.id.tv_username);
        testIcon = rootView.findViewById(R.id.test_icon);

        newMsgStatus = rootView.findViewById(R.id.new_msg_status);

        // All of these ids are handled in the onClick switch, and any that are not matched there
        // go to onOtherClick.
        rootView.findViewById(R.id.ll_user_info).setOnClickListener(this);
        rootView.findViewById(R.id.ll_user_center).setOnClickListener(this);
        rootView.findViewById(R.id.iv_notice).setOnClickListener(this);
        rootView.findViewById(R.id.iv_scan).setOnClickListener(this);
        // 关闭长辈模式
        rootView.findViewById(R.id.iv_elder).setOnClickListener(this);

        rootView.findViewById(R.id.rv_car_info_left).setOnClickListener(this);
        rootView.findViewById(R.id.ll_car_info_right).setOnClickListener(this);

        rootView.findViewById(R.id.rv_license_info_left).setOnClickListener(this);
        rootView.findViewById(R.id.ll_license_info_right).setOnClickListener(this);

        rootView.findViewById(R.id.rv_pedestrian_info_right).setOnClickListener(this);

        unpaidVehicleNum = rootView.findViewById(R.id.tv_unpaid_veh_num);
        recordingVehicleNum = rootView.findViewById(R.id.tv_recording_veh_num);
        recentlyScheduledDate = rootView.findViewById(R.id.tv_recently_scheduled_date);

        unprocessedViolations = rootView.findViewById(R.id.tv_unprocessed_violations);
        unpaidLicenseNum = rootView.findViewById(R.id.tv_unpaid_license_num);
        cumulativeScore = rootView.findViewById(R.id.tv_cumulative_score);

        driverLicenseExpiry = rootView.findViewById(R.id.tv_driver_license_expiration_date);
        auditExpiry = rootView.findViewById(R.id.tv_audit_expiration_date);
        nextClearDate = rootView.findViewById(R.id.tv_next_clear_date);
        unprocessedIllegalCount = rootView.findViewById(R.id.tv_unprocessed_illegal_quantity);

        // 我的常用应用列表
        initFeatures();

        // 交管资讯列表
        newsRecycler = rootView.findViewById(R.id.rv_news);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false);
        newsRecycler.setLayoutManager(layoutManager);

        // The adapter renders newsList, the list the item click handler indexes into.
        newsAdapter = new RvBaseAdapter<PageAppNrglVo.PageAppNrglBaen>(
                activity, R.layout.item_news, newsList) {
            @Override
            protected void onBindData(RvViewHolder holder,
                                            PageAppNrglVo.PageAppNrglBaen data, int position) {
                // The title takes the form "[category]  title"; for example, nrmc 通知 with title X
                // renders as "[通知]  X".
                holder.setText(R.id.tv_title, "[" + data.getNrmc() + "]  "
                        + data.getTitle());
                holder.setText(R.id.tv_time, data.getSjtitle());
            }
        };
        newsRecycler.setAdapter(newsAdapter);
        newsAdapter.setOnItemClickListener(new RvBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final View view, final int source) {
                // source is used as a position in newsList, and that item's xxnr is handed to
                // WebProgTitleActivity as its payload.
                BaseActivity.push(activity, WebProgTitleActivity.class,
                        "交管资讯", newsList.get(source).getXxnr());
            }
        });

        moreText = rootView.findViewById(R.id.tv_more);
        moreText.setOnClickListener(this);

        // 下拉刷新
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light);
        // A pull-down gesture calls onRefresh on this fragment.
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_user_head_img:
                // 点击头像事件, 上传头像
                BaseActivity.push(activity, UploadHeadActivity.class);
                break;
            case R.id.ll_user_info:
                // 我的信息
                BaseActivity.push(activity, MyInfoActivity.class);
                break;
            case R.id.ll_user_center:
                // 用户中心
                BaseActivity.push(activity, UserCenterActivity.class);
                break;
            case R.id.iv_notice:
                // 消息通知
                BaseActivity.push(activity, MyPushMsgActivity.class);
                break;
            // Every branch from here on except tv_more first checks the login state, and shows the
            // authentication dialog when the user is not logged in.
            case R.id.iv_scan:
                // 扫一扫
                if (UserManager.getInstance().userIsLogined()) {
                    ((NewMainActivity) activity).startScan();
                } else {
                    Utils.showAuthenticateDialog(activity);
                }
                break;
            case R.id.rv_car_info_left:
                // 车辆违法查询
                if (UserManager.getInstance().userIsLogined()) {
                    // Only the name is sent here. The timestamp goes under "date" and before
                    // "param", unlike the detail URL built in queryViolations.
                    Map<String, String> params = new HashMap<>();
                    params.put("xm", UserManager.getInstance().getXm());
                    StringBuilder urlB = new StringBuilder(NetworkClient.getBaseURL());
                    urlB.append("shjjappapi/apppage/wfcx/jdccx.jsp");
                    urlB.append("?date=").append(System.currentTimeMillis());
                    urlB.append("&param=").append(NetworkClient.getH5Param(params));
                    WebVo wv = new WebVo("违法查询", urlB.toString());
                    BaseActivity.push(activity, WebPayActivity.class, "违法查询", new Gson()
                            .toJson(wv));
                } else {
                    Utils.showAuthenticateDialog(activity);
                }
                break;
            case R.id.ll_car_info_right:
                // 我的车辆
                if (UserManager.getInstance().userIsLogined()) {
                    BaseActivity.push(activity, MyVehicleInfoActivity.class);
                } else {
                    Utils.showAuthenticateDialog(activity);
                }
                break;
            case R.id.rv_license_info_left:
                // 驾驶证违法查询
                if (UserManager.getInstance().userIsLogined()) {
                    // The licence query needs a server lookup first, so it goes through
                    // queryViolations rather than building a URL directly.
                    queryViolations();
                } else {
                    Utils.showAuthenticateDialog(activity);
                }
                break;
            case R.id.ll_license_info_right:
                // 我的驾驶证
                if (UserManager.getInstance().userIsLogined()) {
                    BaseActivity.push(activity, MyDriverLicenseInfoActivity.class);
                } else {
                    Utils.showAuthenticateDialog(activity);
                }
                break;
            case R.id.rv_pedestrian_info_right:
                // 行人违法查询
                if (UserManager.getInstance().userIsLogined()) {
                    Map<String, String> params = new HashMap<>();
                    params.put("xm", UserManager.getInstance().getXm());
                    StringBuilder urlB = new StringBuilder(NetworkClient.getBaseURL());
                    urlB.append("shjjappapi/apppage/wfcx/xrfjwfxx.jsp");
                    urlB.append("?date=").append(System.currentTimeMillis());
                    urlB.append("&param=").append(NetworkClient.getH5Param(params));
                    WebVo wv = new WebVo("违法查询", urlB.toString());
                    BaseActivity.push(activity, WebPayActivity.class, "违法查询", new Gson()
                            .toJson(wv));
                } else {
                    Utils.showAuthenticateDialog(activity);
                }
                break;
            case R.id.tv_more:
                // 交管资讯-更多
                BaseActivity.push(activity, NewsActivity.class);
                break;
            default:
                // Ids not listed above, such as iv_elder, are passed to the subclass.
                onOtherClick(v);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Both requests run concurrently, and only the driver info callbacks stop the refresh
        // spinner; the menu request never touches it.
        requestDriverInfo();
        requestMenu();
    }

    /**
     * EventBus throws if this object is already registered, so onLazyFirstLoad must not run twice without
     * unregistering in between.
     */
    @Override
    protected void onLazyFirstLoad() {
        // 注册EventBus
        EventBus.getDefault().register(this);
        // 刷新用户信息
        refreshUserInfo();
        // 加载头像
        loadHeadImage();
        // 加载车辆和驾驶证信息
        loadDriverInfo();
        // 加载菜单数据
        loadCachedMenu();
    }

    /**
     * 点击相关事件
     *
     * @param v 点击控件
     */
    protected abstract void onOtherClick(View v);

    /**
     * 初始化我的常用功能
     */
    protected abstract void initFeatures();

}
