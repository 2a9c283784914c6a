/*
 * Builds a home screen with a looping banner of six bundled images, a header showing the current
 * user, a rotating news ticker filled through AppNrgl, and a nine-cell grid of feature shortcuts.
 * After the activity is created it wires the views, fills the header and requests a remote config
 * whose configRes entries carry an xfyx flag per feature. Until that response is parsed,
 * appConfigVo stays null, so grid taps open nothing and no badges show. The ticker is a Handler
 * task that reposts itself every 3 seconds and shares num, xxnr, height and heights with the rest
 * of the fragment. The fragment subscribes to EventBus for its whole life and redraws the header
 * on UpdateUserInfoEvent.
 */
package com.fentalix.shtp.ui.home;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fentalix.shtp.AppSingleton;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseFragment;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.event.UpdateUserInfoEvent;
import com.fentalix.shtp.mode.AppNrgl;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.network.des.Base64;
import com.fentalix.shtp.ui.login.NoticeActivity;
import com.fentalix.shtp.ui.pay.IllegalPayQueryActivity;
import com.fentalix.shtp.ui.query.InfoQueryActivity;
import com.fentalix.shtp.ui.repair.TrafficLightsRepairActivity;
import com.fentalix.shtp.ui.setup.MyDriverLicenseInfoActivity;
import com.fentalix.shtp.ui.setup.MyInfoActivity;
import com.fentalix.shtp.ui.setup.MyVehicleInfoActivity;
import com.fentalix.shtp.ui.video.IllegalVideoReportActivity;
import com.fentalix.shtp.ui.web.InformationWebActivity;
import com.fentalix.shtp.util.AlertDialogUtil;
import com.fentalix.shtp.util.Constant;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.SharedPrefUserUtil;
import com.fentalix.shtp.util.UIUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.AppConfigVo;
import com.fentalix.shtp.vo.PageAppNrglVo;
import com.fentalix.shtp.widget.convenientbanner.ConvenientBanner;
import com.fentalix.shtp.widget.convenientbanner.holder.CBViewHolderCreator;
import com.fentalix.shtp.widget.convenientbanner.holder.Holder;
import com.fentalix.shtp.widget.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

public class Tab1Fragment extends BaseFragment {
    private static final String TAG = "Tab1Fragment";

    private TextView mUserName;
    private ImageView mUserType;
    private GridView mGridview;
    private CommonListAdapter<String> commonListAdapter;
    private ConvenientBanner convenientBanner;
    /**
     * Rebuilt by initViewPage and handed to the banner as its page data.
     */
    private List<Bitmap> bitmapList = new ArrayList<>();
    private TextView nrmcTxt;//内容名称
    private Handler handler;//用于退出时移除任务
    private Runnable task;
    private TextView homeAnnouncementTxt;
    /**
     * Xxnr of the ticker item shown most recently; passed as page content when the ticker row is
     * tapped.
     */
    private String xxnr;
    private LinearLayout homeItemLayou;
    /**
     * Natural height of homeItemLayou, measured in initScrollBar; the ticker animation ends at
     * minus twice this value.
     */
    private int height;
    /**
     * Index of the next ticker item. It is a field, so a replacement ticker task continues from
     * the old index.
     */
    private int num = 0;
    /**
     * Set in onDestroy so a ticker run that still fires returns without reposting.
     */
    private boolean isExit = false;
    /**
     * Half of height; the ticker animation starts from this offset.
     */
    private int heights;
    /**
     * Parsed config response; null until queryConfigOnOff succeeds, and every feature gate checks
     * it first.
     */
    private AppConfigVo appConfigVo;
    private ImageView homeC;
    private ImageView homeR;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; EventBus throws if the same subscriber is
        // registered twice, so this must not move to a method that can run more than once per
        // instance.
        EventBus.getDefault().register(this);
    }

    @Override
    protected View onCreateViewExt(LayoutInflater inflater, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout_ attributes have no parent to resolve
        // against.
        mViewRoot = inflater.inflate(R.layout.fragment_tab_1, null);
        return mViewRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first: setUserInfo writes to mUserType and mUserName, and the config
        // callback calls notifyDataSetChanged on the adapter created in initGridView.
        initViews();
        setUserInfo();

        queryConfigOnOff();
    }

    /**
     * 开启翻页
     */
    @Override
    public void onResume() {
        super.onResume();
        //开始自动翻页
        convenientBanner.startTurning(5000);
    }

    /**
     * 停止翻页
     */
    @Override
    public void onPause() {
        super.onPause();
        //停止翻页
        convenientBanner.stopTurning();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // isExit makes a run already dequeued return early, and removeCallbacks drops the pending
        // one, so the ticker stops touching views after destruction.
        isExit = true;
        if (handler != null && task != null) {
            handler.removeCallbacks(task);
        }
    }

    private void initViews() {
        mUserType = (ImageView)findViewById(R.id.home_user_type);
        // Both the avatar and the name open the same profile screen.
        mUserType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyInfoActivity.push(mContent, MyInfoActivity.class);
            }
        });

        mUserName = (TextView)findViewById(R.id.home_user_name);
        mUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyInfoActivity.push(mContent, MyInfoActivity.class);
            }
        });

        homeC = (ImageView)findViewById(R.id.home_c);
        homeC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The vehicle screen needs a non-empty Xm and Zjhm and an Xydj of "2" or "3"; for
                // example Xydj "1" shows the confirmation dialog instead.
                if(!TextUtils.isEmpty(AppSingleton.getXm()) && !TextUtils.isEmpty(AppSingleton.getZjhm())
                        && ("2".contentEquals(AppSingleton.getXydj()) || "3".contentEquals(AppSingleton.getXydj()))){
                    MyVehicleInfoActivity.push(mContent,MyVehicleInfoActivity.class);
                }else {
                    new AlertDialogUtil(mContent).showAuthenticateDialog("机动车功能需要进行实人认证，是否继续？");
                }
            }
        });

        homeR = (ImageView)findViewById(R.id.home_r);
        homeR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gate as the vehicle icon, leading to the driver licence screen.
                if(!TextUtils.isEmpty(AppSingleton.getXm()) && !TextUtils.isEmpty(AppSingleton.getZjhm())
                        && ("2".contentEquals(AppSingleton.getXydj()) || "3".contentEquals(AppSingleton.getXydj()))){
                    MyDriverLicenseInfoActivity.push(mContent,MyDriverLicenseInfoActivity.class);
                }else {
                    new AlertDialogUtil(mContent).showAuthenticateDialog("驾驶证功能需要进行实人认证，是否继续？");
                }
            }
        });

        convenientBanner = (ConvenientBanner) findViewById(R.id.convenientBanner);
        // Needs convenientBanner assigned just above, since initViewPage configures it.
        initViewPage();

        nrmcTxt = (TextView)findViewById(R.id.tab_right_im);
        homeAnnouncementTxt = (TextView)findViewById(R.id.home_announcement_txt);

        homeItemLayou = (LinearLayout)findViewById(R.id.home_item_layou);
        homeItemLayou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens whatever xxnr holds at tap time; before the first ticker run it is still
                // null.
                InformationWebActivity.push(mContent, InformationWebActivity.class,
                        "交管资讯", xxnr);
            }
        });
        // Must follow the assignment of homeItemLayou, which initScrollBar measures.
        initScrollBar();
        mGridview = (GridView)findViewById(R.id.gridview);
        initGridView();
    }

    /**
     * 加载轮播图
     */
    private void initViewPage() {
        // Cleared first so a repeat call does not append a second set of six pages.
        bitmapList.clear();
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.q1));
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.q3));
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.q4));
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.q5));
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.q6));
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.q7));
        //本地加载
        convenientBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
            @Override
            public LocalImageHolderView createHolder() {
                return new LocalImageHolderView();
            }
        }, bitmapList);

        //设置指示器
        convenientBanner.setPageIndicator(new int[]{R.drawable.dot_1, R.drawable.dot_2});
        //底部右对齐
        convenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
        // Looping lets the banner wrap from the sixth page back to the first.
        convenientBanner.setCanLoop(true);
        //设置点击监听事件
        convenientBanner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
            }
        });
    }

    /**
     * 两个TextView上下切换
     */
    private void initScrollBar() {
        // An UNSPECIFIED spec lets the row report its natural height before layout. For example, a
        // measured 120 px gives height 120 and heights 60, so each tick animates from 60 to -240.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        homeItemLayou.measure(w, h);
        height = homeItemLayou.getMeasuredHeight();
        heights = height/2;

        //获取交管资讯数据
        new AppNrgl(mContent).getAppNrgl(1, 10, new AppNrgl.InterAppNrgls() {
            @Override
            public void onAppNrgls(List<PageAppNrglVo.PageAppNrglBaen> appNrglList, boolean hasNext) {
                scrollBarView(appNrglList);
            }
        });
    }

    /**
     * gridview
     */
    private void initGridView() {
        // Order matters: fillItemData and the click listener both switch on the list position, so
        // reordering labels needs matching changes in both switches.
        List<String> list = new ArrayList<>();
        list.add("信息查询");
        list.add("违法缴款");
        list.add("违法视频举报");
        list.add("一键举报");
        list.add("交通技术监控设备公布");
        list.add("快处易赔");
        list.add("一键挪车");
        list.add("联系方式变更");
        list.add("全部");

        commonListAdapter = new CommonListAdapter<String>(mContent, R.layout.item_home, list) {
            @Override
            protected void fillItemData(CommonListViewHolder viewHolder, int position, String item) {
                //1.重新设置item高度
                AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, (mGridview.getHeight() - 4) / 3);
                viewHolder.getContentView().setLayoutParams(param);
                //2.数据赋值
                ImageView iv_visibile = (ImageView) viewHolder.getContentView().findViewById(R.id.iv_visibile);
                // Grid position and configRes index differ for three cells: positions 2, 3 and 4
                // read config entries 3, 4 and 2. Positions 1 and 7 pass isNew true. The click
                // listener uses the same mapping.
                switch (position) {
                    case 0:
                        viewHolder.setImageForView(R.id.home_item_img, R.drawable.g_search);
                        setPicVisibile(iv_visibile, 0, false);
                        break;
                    case 1:
                        viewHolder.setImageForView(R.id.home_item_img, R.drawable.g_weifa);
                        setPicVisibile(iv_visibile, 1, true);
                        break;
                    case 2:
                        viewHolder.setImageForView(R.id.home_item_img, R.drawable.g_video);
                        setPicVisibile(iv_visibile, 3, false);
                        break;
                    case 3:
                        viewHolder.setImageForView(R.id.home_item_img, R.drawable.g_repair);
                        setPicVisibile(iv_visibile, 4, false);
                        break;
                    case 4:
                        viewHolder.setImageForView(R.id.home_item_img, R.drawable.g_illegal);
                        setPicVisibile(iv_visibile, 2, false);
                        break;
                    case 5:
                        viewHolder.setImageForView(R.id.home_item_img, R.drawable.g_road);
                        setPicVisibile(iv_visibile, 5, false);
                        break;
                    case 6:
                        viewHolder.setImageForView(R.id.home_item_img, R.drawable.g_kcyp);
                        setPicVisibile(iv_visibile, 6, false);
                        break;
                    case 7:
                        viewHolder.setImageForView(R.id.home_item_img, R.drawable.g_movecar);
                        setPicVisibile(iv_visibile, 7, true);
                        break;
                    case 8:
                        viewHolder.setImageForView(R.id.home_item_img, R.drawable.g_mianjian);
                        setPicVisibile(iv_visibile, 8, false);
                        break;
                    default:
                }
            }
        };

        mGridview.setAdapter(commonListAdapter);

        //点击事件
        mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                ImageView imageView = (ImageView) view.findViewById(R.id.home_item_img);
                // Darkens the tapped icon on every tap, before any gate is checked.
                UIUtil.changeLight(imageView, -60);
                switch (position) {
                    case 0:
                        //判断是否开放，开放才能进入，点击
                        if (appConfigVo != null && "1".equals(appConfigVo.getConfigRes().get(0).getXfyx())) {
                            InfoQueryActivity.push(mContent, InfoQueryActivity.class);
                        }
                        break;
                    case 1:
                        if (appConfigVo != null && "1".equals(appConfigVo.getConfigRes().get(1).getXfyx())) {
                            // Stricter than the header icons: only Xydj "3" passes, so a "2" user
                            // gets the dialog here.
                            if(!TextUtils.isEmpty(AppSingleton.getXm()) && !TextUtils.isEmpty(AppSingleton.getZjhm())
                                    && "3".contentEquals(AppSingleton.getXydj())){
                                NoticeActivity.push(mContent, NoticeActivity.class, "vehicle_illegal_handle","");
                            }else {
                                new AlertDialogUtil(mContent).showAuthenticateDialog("违法处理功能需要进行实人认证，是否继续？");
                            }
                        }
                        break;
                    case 2:
                        // Position 2 is gated by config entry 3, matching setPicVisibile above.
                        if (appConfigVo != null && "1".equals(appConfigVo.getConfigRes().get(3).getXfyx())) {
                            if(!TextUtils.isEmpty(AppSingleton.getXm()) && !TextUtils.isEmpty(AppSingleton.getZjhm())
                                    && "3".contentEquals(AppSingleton.getXydj())){
                                IllegalVideoReportActivity.push(mContent, IllegalVideoReportActivity.class);
                            }else {
                                new AlertDialogUtil(mContent).showAuthenticateDialog("违法视频举报功能需要进行实人认证，是否继续？");
                            }
                        }
                        break;
                    case 3:
                        if (appConfigVo != null && "1".equals(appConfigVo.getConfigRes().get(4).getXfyx())) {
                            if(!TextUtils.isEmpty(AppSingleton.getXm()) && !TextUtils.isEmpty(AppSingleton.getZjhm())
                                    && "3".contentEquals(AppSingleton.getXydj())){
                                TrafficLightsRepairActivity.push(mContent, TrafficLightsRepairActivity.class);
                            }else {
                                new AlertDialogUtil(mContent).showAuthenticateDialog("交通信号灯报修功能需要进行实人认证，是否继续？");
                            }
                        }
                        break;
                    case 4:
                        // Position 4 is gated by config entry 2, matching setPicVisibile above.
                        if (appConfigVo != null && "1".equals(appConfigVo.getConfigRes().get(2).getXfyx())) {
                            IllegalPayQueryActivity.push(mContent, IllegalPayQueryActivity.class);
                        }
                        break;
                    case 5:
                        if (appConfigVo != null && "1".equals(appConfigVo.getConfigRes().get(5).getXfyx())) {
                            // When Utils.isBuild() is true, at least one location permission must
                            // be granted. Otherwise both are requested with code 123 and the break
                            // leaves without opening anything, so the user has to tap again after
                            // granting.
                            if (Utils.isBuild()) {//动态权限
                                boolean isCoarse = (ContextCompat.checkSelfPermission(mContent, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                                boolean isFiner = (ContextCompat.checkSelfPermission(mContent, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                                if (!(isCoarse || isFiner)) {
                                    // 进行请求权限提示
                                    requestPermissions(
                                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                                    Manifest.permission.ACCESS_FINE_LOCATION}, 123);
                                    break;
                                }
                            }
                            // Confirms with the lk_hint text first; only the positive click opens
                            // the traffic map page at Constant.mapUrl.
                            new AlertDialogUtil(mContent).showDialog(mContent.getResources().getString(R.string.lk_hint), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    InformationWebActivity.push(mContent, InformationWebActivity.class, "实时路况", Constant.mapUrl);
                                }
                            });
                        }
                        break;
                    case 6:
                        if (appConfigVo != null && "1".equals(appConfigVo.getConfigRes().get(6).getXfyx())) {
                            // Encodes the stored phone's bytes in the platform default charset;
                            // the same encoded value follows a fixed prefix in uuid and is
                            // repeated as phonenum.
                            String phoneBase64 = new String(Base64.encode(SharedPrefUserUtil.getInstance(mContent).getPhone().getBytes()));
                            String url = Constant.kcyp + "uuid=" + "000000000000000000000" + phoneBase64 + "&phonenum=" + phoneBase64;
                            InformationWebActivity.push(mContent, InformationWebActivity.class, "快处易赔", url);
                        }
                        break;
                    case 7:
                        if (appConfigVo != null && "1".equals(appConfigVo.getConfigRes().get(7).getXfyx())) {
                            // No identity check here, unlike positions 1 to 3.
                            NoticeActivity.push(mContent, NoticeActivity.class, "move_car","");
                        }
                        break;
                    default:
                }
            }
        });
    }

    /**
     * 轮播显示交管资讯
     */
    private void scrollBarView(final List<PageAppNrglVo.PageAppNrglBaen> appNrglList) {
        // With no items the name label is hidden and no ticker task starts; homeAnnouncementTxt
        // keeps its current text.
        if (appNrglList == null || appNrglList.size() == 0) {
            nrmcTxt.setVisibility(View.INVISIBLE);
        } else {
            nrmcTxt.setVisibility(View.VISIBLE);
            // Removes the previous task before replacing it, so only one ticker loop posts to the
            // handler.
            if (handler != null && task != null) {
                handler.removeCallbacks(task);
            }
            // The no-argument Handler binds to the looper of the thread that calls scrollBarView.
            handler = new Handler();
            task = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isExit || appNrglList == null) {
                            return;
                        } else {
                            // One item is shown per run, and a run after the last item only resets
                            // num. For a 3-item list the runs show 0, 1, 2, then leave item 2 in
                            // place for one extra tick while num goes back to 0, then show 0
                            // again.
                            if (num <= appNrglList.size() - 1) {
                                homeAnnouncementTxt.setText(appNrglList.get(num).getTitle());
                                nrmcTxt.setText(appNrglList.get(num).getNrmc());
                                xxnr = appNrglList.get(num).getXxnr();
                                num++;
                            } else {
                                num = 0;
                            }
                            // Reposts before animating, so an exception thrown earlier in the run
                            // ends the loop. The 3000 ms delay matches the animation length, so
                            // each item slides from heights to -2*height once.
                            handler.postDelayed(this, 3000);
                            //动画
                            ValueAnimator colorAnim = ObjectAnimator.ofFloat(homeItemLayou, "translationY", new float[]{heights, -height * 2});
                            colorAnim.setInterpolator(new DecelerateInterpolator(0.3f));
                            colorAnim.setDuration(3000);
                            colorAnim.start();
                        }
                    } catch (Exception e) {
                        // Exceptions from a run are only printed; the loop is not restarted.
                        e.printStackTrace();
                    }
                }
            };
            handler.post(task);
        }
    }

    /**
     * 本地图片
     */
    public class LocalImageHolderView implements Holder<Bitmap> {
        private ImageView imageView;
        @Override
        public View createView(Context context) {
            //用代码创建翻页控件
            imageView = new ImageView(context);
            // CENTER_CROP fills the page and crops the bitmap's edges instead of letterboxing.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, final int position, Bitmap data) {
            imageView.setImageBitmap(data);
        }
    }

    /**
     * Xydj "3" shows user_icon2 with Xm, "2" shows user_icon1 with Xm, and any other value shows
     * user_icon1 with the phone number.
     */
    private void setUserInfo(){
        if("3".equals(AppSingleton.getXydj())){
            mUserType.setImageResource(R.drawable.user_icon2);
            mUserName.setText(AppSingleton.getXm());
        }else if("2".equals(AppSingleton.getXydj())){
            mUserType.setImageResource(R.drawable.user_icon1);
            mUserName.setText(AppSingleton.getXm());
        }else {
            mUserType.setImageResource(R.drawable.user_icon1);
            mUserName.setText(AppSingleton.getPhone());
        }
    }

    /**
     * postInList is a configRes index, not a grid position. An xfyx of "0" shows the
     * home_jiashezhong badge; otherwise isNew shows home_new, and anything else hides it. For
     * example, entry 1 with xfyx "1" and isNew true shows home_new.
     */
    private void setPicVisibile(ImageView iv_visibile, int postInList, boolean isNew) {
        if (appConfigVo != null) {
            if ("0".equals(appConfigVo.getConfigRes().get(postInList).getXfyx())) {
                iv_visibile.setVisibility(View.VISIBLE);
                iv_visibile.setImageResource(R.drawable.home_jiashezhong);
            } else if (isNew) {
                iv_visibile.setVisibility(View.VISIBLE);
                iv_visibile.setImageResource(R.drawable.home_new);
            }else{
                iv_visibile.setVisibility(View.GONE);
            }
        } else {
            // With no config yet, every badge is hidden.
            iv_visibile.setVisibility(View.GONE);
        }
    }

    private void queryConfigOnOff() {
        Map<String, Object> parmas = new HashMap<>();
        parmas.put("phoneType", "android");
        // The request body carries only phoneType "android".
        Call<ResponseBody> call = NetworkClient.getAPI().getConfig(NetworkClient.getBodyString(parmas));
        BaseCallCallback baseCallCallback = new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String message) {
                // Parses the JSON, then redraws the grid so setPicVisibile can set the badges from
                // the new config.
                appConfigVo = new Gson().fromJson(message, AppConfigVo.class);
                commonListAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(String message) {
                // On failure appConfigVo stays null, so the grid stays locked and badge-free until
                // a later successful query.
                Log.w(TAG, "queryConfig failure:" + message);
            }
        });
        call.enqueue(baseCallCallback.callCallback);
    }

    //请求权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Code 123 comes from the location request in the grid's position 5 handler.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 123:
                // Counts as granted only when both requested permissions are granted; even then
                // nothing opens, and the user taps the cell again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        ) {
                    //权限被允许
                } else {
                    // 用户拒绝
                    Utils.showToast(mContent, "未获取权限无法使用");
                }
                break;
            default:
                break;
        }
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so setUserInfo can touch views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUserInfoEvent(UpdateUserInfoEvent event) {
        setUserInfo();
    }
}
