/*
 * Shows either a first-run picture guide or a short splash, then sends the user on to the login or
 * main screen. The shared-preference flag "guide_key" picks the mode in initUI. Both paths end in
 * initViews, which calls gotoHome to open the next screen and then finishes this activity. If the
 * launch intent carries a data URI, the link is routed through MLink at once instead of after the
 * delay, using the routes that register adds in bindView.
 */
package com.fentalix.shtp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.login.LoginActivity;
import com.fentalix.shtp.activity.main.MainActivity;
import com.fentalix.shtp.activity.query.InfoQueryHomeActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.widget.convenientbanner.ConvenientBanner;
import com.fentalix.shtp.widget.convenientbanner.holder.CBViewHolderCreator;
import com.fentalix.shtp.widget.convenientbanner.holder.Holder;
import com.fentalix.shtp.widget.convenientbanner.listener.OnItemClickListener;
import com.umeng.analytics.MobclickAgent;
import com.zxinsight.MLink;
import com.zxinsight.MWConfiguration;
import com.zxinsight.MagicWindowSDK;
import com.zxinsight.mlink.MLinkCallback;
import com.zxinsight.mlink.MLinkIntentBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GuideActivity extends BaseActivity {
    private static final String TAG = "GuideActivity";

    private ConvenientBanner convenientBanner;
    private LinearLayout linearLayout;

    List<Bitmap> bitmapList = new ArrayList<>();
    /**
     * Posts the delayed exit from initViews. Every pending post is dropped in onDestroy.
     */
    private final Handler mHandler = new Handler();

    @Override
    public void bindView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initMW();
        register(this);
        initUI();
    }

    @Override
    public void initData(Bundle _bundle) {
        MobclickAgent.setScenarioType(mContent, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    private void initMW() {
        MWConfiguration config = new MWConfiguration(this);
        config.setDebugModel(false)
                .setSharePlatform(0);
        //初始化MagicWindow SDK
        MagicWindowSDK.initSDK(config);
    }

    /**
     * 注册MLink默认路由及自定义路由
     */
    private static void register(final Context context) {
        // Because this method is static, the anonymous callbacks hold no reference to this
        // activity. Inside them, context is the callback's own parameter, which shadows the
        // method's one.
        MLink.getInstance(context).registerDefault(new MLinkCallback() {
            @Override
            public void execute(Map<String, String> paramMap, Uri uri, Context context) {
                //默认逻辑为打开主页
                Log.i(TAG, "default uri = " + uri);
                MLinkIntentBuilder.buildIntent(paramMap, context, MainActivity.class);
            }
        });
        //以下为自定义路由
        // /illegalQuery
        MLink.getInstance(context).register("illegalQuery", new MLinkCallback() {
            @Override
            public void execute(Map<String, String> paramMap, Uri uri, Context context) {
                Log.i(TAG, "illegalQuery uri = " + uri);
                MLinkIntentBuilder.buildIntent(paramMap, context, InfoQueryHomeActivity.class);
            }
        });
    }

    private void initUI() {
        convenientBanner = (ConvenientBanner) findViewById(R.id.convenientBanner);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);


        // With "guide_key" true, the banner is hidden, the splash layout is shown and
        // initViews(false) waits 1500 ms. With the key unset or false, the banner runs and nothing
        // leaves until the last page is tapped.
        if (SharedPrefUtil.getBoolean("guide_key", false)) {
            convenientBanner.setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);
            initViews(false);
        } else {
            linearLayout.setVisibility(View.GONE);
            convenientBanner.setVisibility(View.VISIBLE);
            initViewPage();
        }
    }

    /**
     * The boolean context is true only when called from the last banner page; the splash layout is
     * then hidden and "guide_key" saved, so later launches skip the guide. A data URI on the
     * launch intent routes the link and finishes at once, with no delay and no checkYYB call.
     */
    private void initViews(boolean context) {
        if (context) {
            //完成引导,保存信息
            linearLayout.setVisibility(View.GONE);
            SharedPrefUtil.putBoolean("guide_key", true);
        }
        Intent i = getIntent();
        // 通过链接启动时，直接路由到链接对应页面
        if (i.getData() != null) {
            // gotoHome has already opened login or main by the time it returns. The link is routed
            // only on true, so a user without token or phone lands on login and the link is not
            // routed.
            if (gotoHome()) {
                MagicWindowSDK.getMLink().router(i.getData());
            }
            finish();
            return;
        }
        // The delay is in ms: 0 right after the guide ends and 1500 for the splash. For example, a
        // returning user sees the splash for 1.5 s before gotoHome runs and checkYYB is tried.
        int mLandingTime = context ? 0 : 1500;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (gotoHome()) {
                    MLink.getInstance(GuideActivity.this).checkYYB();
                }
                finish();
            }
        }, mLandingTime);

    }

    /**
     * Opens the next screen and returns true when both token and phone are non-empty. In that
     * case, a non-null "from_jpush_enter_main_activity" bundle extra is forwarded to MainActivity;
     * otherwise, the "change_phone_rz_fail_key" flag sends the user to login while still returning
     * true; otherwise, plain MainActivity is opened. A missing token or phone goes to login with
     * FLAG_ACTIVITY_CLEAR_TOP and returns false.
     */
    private boolean gotoHome() {
        String token = UserManager.getInstance().getToken();
        String phone = UserManager.getInstance().getPhone();
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(phone)) {
            if (getIntent().getBundleExtra("from_jpush_enter_main_activity") != null) {
                MainActivity.push(mContent, MainActivity.class, "", getIntent().getBundleExtra("from_jpush_enter_main_activity"));
            } else if (SharedPrefUtil.getBoolean("change_phone_rz_fail_key", false)) {
                LoginActivity.push(mContent, LoginActivity.class, "", "", Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                MainActivity.push(mContent, MainActivity.class);
            }
        } else {
            LoginActivity.push(mContent, LoginActivity.class, "", "", Intent.FLAG_ACTIVITY_CLEAR_TOP);
            return false;
        }
        return true;
    }


    private void initViewPage() {
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.f01));
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.f02));
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.f03));
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.f04));
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.f05));

        convenientBanner.setPages(
                new CBViewHolderCreator<GuideHolderView>() {
                    @Override
                    public GuideHolderView createHolder() {
                        return new GuideHolderView();
                    }
                }, bitmapList);
        // Converts 100 dp to pixels for the current density, truncated by the int cast; for
        // example, 300 px at density 3.0 or 262 px at 2.625.
        convenientBanner.setPageBottomMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, this.getResources().getDisplayMetrics()));
        convenientBanner.setPageIndicator(new int[]{R.drawable.dot_1, R.drawable.dot_3})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        convenientBanner.setCanLoop(false);
        convenientBanner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Only a tap on index 4, the fifth and last bitmap added above, finishes the
                // guide; taps on earlier pages do nothing. The index is fixed, so changing the
                // page count in initViewPage needs this number changed too.
                if(position == 4) {
                    initViews(true);
                }
            }
        });
    }

    /**
     * Each holder builds one ImageView with CENTER_CROP in createView, and UpdateUI puts the page
     * bitmap into it. A null bitmap, or UpdateUI before createView, leaves the view unchanged.
     */
    public class GuideHolderView implements Holder<Bitmap> {

        private ImageView imageView;

        @Override
        public View createView(Context context) {
            //可以通过layout文件创建，也可以用代码创建，不一定是Image，任何控件都可以进行翻页
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, Bitmap data) {
            if (imageView != null && data != null) {
                imageView.setImageBitmap(data);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_guide;
    }

    protected void initMLink() {
        return;
    }

    @Override
    protected void onDestroy() {
        // Removes the pending exit runnable before base teardown, so a user who leaves during the
        // 1500 ms splash is not pushed on to login or main afterwards.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


}
