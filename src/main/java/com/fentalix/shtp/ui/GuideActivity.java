/*
 * Runs the launch screen: it sets the analytics scenario, starts the MagicWindow link SDK,
 * registers link routes, then shows either a splash layout or a first-run guide banner. If the
 * "guide_key" preference is already true the splash is shown and routing follows; otherwise five
 * images are paged, and a tap on the last one stores the flag and routes at once. Routing goes
 * through gotoHome, which opens home when stored credentials are complete and login otherwise;
 * only on the home path is an incoming link dispatched or checkYYB called. Alongside this, a
 * version request is sent and its response code is kept in AppSingleton.
 */
package com.fentalix.shtp.ui;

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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fentalix.shtp.AppSingleton;
import com.fentalix.shtp.MyApplication;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.ui.home.HomeActivity;
import com.fentalix.shtp.ui.login.LoginActivity;
import com.fentalix.shtp.ui.query.InfoQueryActivity;
import com.fentalix.shtp.util.DateUtil;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.SharedPrefUserUtil;
import com.fentalix.shtp.util.SharedPrefUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.PoiKeyVo;
import com.fentalix.shtp.vo.vo_pst.UpdateVersionAnd;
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

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class GuideActivity extends BaseActivity {
    private static final String TAG = GuideActivity.class.getSimpleName();

    private ConvenientBanner convenientBanner;
    private LinearLayout linearLayout;

    /**
     * Decoded guide pages in display order; the banner reads them by position, so index 4 is the
     * last page.
     */
    List<Bitmap> bitmapList = new ArrayList<>();

    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_guide);
    }

    /**
     * Empty override; this screen registers its link routes itself in register during
     * onAfterCreate.
     */
    @Override
    protected void initMLink() {
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);

        MobclickAgent.setScenarioType(mContent, MobclickAgent.EScenarioType.E_UM_NORMAL);

        // Runs before initUI, because the routing reached from initViews calls
        // MagicWindowSDK.getMLink().
        initMW();

        register(this);

        initUI();
    }

    private void initMW() {
        MWConfiguration config = new MWConfiguration(this);
        config.setDebugModel(false).setSharePlatform(0);
        MagicWindowSDK.initSDK(config);
    }

    /**
     * The default route opens HomeActivity and the "illegalQuery" key opens InfoQueryActivity,
     * each passing the link's parameter map into the intent; the callbacks use the context they
     * are handed, which shadows the outer parameter.
     */
    private static void register(final Context context) {

        MLink.getInstance(context).registerDefault(new MLinkCallback() {
            @Override
            public void execute(Map<String, String> map, Uri uri, Context context) {
                Log.i(TAG, "default uri = " + uri);

                MLinkIntentBuilder.buildIntent(map, context, HomeActivity.class);

            }
        });

        MLink.getInstance(context).register("illegalQuery", new MLinkCallback() {
            @Override
            public void execute(Map<String, String> paramMap, Uri uri, Context context) {
                Log.i(TAG, "illegalQuery uri = " + uri);

                MLinkIntentBuilder.buildIntent(paramMap, context, InfoQueryActivity.class);

            }
        });

    }

    private void initUI() {
        convenientBanner = (ConvenientBanner) findViewById(R.id.convenientBanner);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);

        // The flag defaults to false, so the first launch shows the guide; it becomes true only
        // through initViews(true).
        boolean isFirst = SharedPrefUtil.getBoolean("guide_key", false);
        if (isFirst) {
            convenientBanner.setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);
            initViews(false);
        } else {
            linearLayout.setVisibility(View.GONE);
            convenientBanner.setVisibility(View.VISIBLE);
            initViewPage();
        }

        // The version check is sent on both branches, with device model, SDK version, current date
        // and app version.
        String lxdh = Utils.getPhoneType();
        String fpch = Utils.getPhoneVersionSdk();
        String qqsj = DateUtil.getDate();
        String dqbb = Utils.getAppVersion(mContent);

        getVersion(lxdh, fpch, qqsj, dqbb);
    }

    /**
     * isBoolean is true only when called from the last guide page: it then hides the splash,
     * stores the flag so later launches skip the guide, and uses a zero delay; false gives a 1500
     * ms splash. An intent with a data URI ignores the delay and routes at once. finish runs on
     * every path, so this screen leaves the back stack.
     */
    private void initViews(boolean isBoolean) {
        if (isBoolean) {
            linearLayout.setVisibility(View.GONE);
            SharedPrefUtil.putBoolean("guide_key", true);
        }

        Uri uri = getIntent().getData();
        if (uri != null) {

            boolean need = gotoHome();
            if (need) {
                // The link is dispatched only when gotoHome opened home; on the login path it is
                // dropped.
                MagicWindowSDK.getMLink().router(getIntent().getData());
            }
            finish();

        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {

                    boolean need = gotoHome();
                    if (need) {
                        MLink.getInstance(GuideActivity.this).checkYYB();
                    }

                    finish();
                }
            }, isBoolean ? 0 : 1500);  // 停留1.5s的启动界面

        }

    }

    /**
     * Credentials count as complete when the phone is non-null and the stored key and salt are
     * non-empty. They are then copied, with the stored token (which is not checked), into
     * MyApplication and AppSingleton before HomeActivity is pushed, and true is returned. Anything
     * missing pushes LoginActivity with empty arguments and FLAG_ACTIVITY_CLEAR_TOP, and false is
     * returned.
     */
    private boolean gotoHome() {
        PoiKeyVo keyValues = SharedPrefUserUtil.getInstance(mContent).getUserKey();
        String phone = SharedPrefUserUtil.getInstance(mContent).getPhone();
        boolean need = false;
        if (phone != null && keyValues != null && !TextUtils.isEmpty(keyValues.getKey())
                && !TextUtils.isEmpty(keyValues.getSalt())) {
            MyApplication.getInstance().setUserKey(keyValues.getKey(), keyValues.getSalt());
            AppSingleton.getInstance().setPhone(phone);
            String tokey = SharedPrefUserUtil.getInstance(mContent).getTokey();
            AppSingleton.getInstance().setToken(tokey);
            HomeActivity.push(mContent, HomeActivity.class);
            need = true;
        } else {
            LoginActivity.push(mContent, LoginActivity.class, "", "", Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return need;
    }

    /**
     * Decodes f01 to f05 in order, appending them to bitmapList, then hands the list to the
     * banner.
     */
    private void initViewPage() {
        Bitmap bitmap = null;

        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.f01);
        bitmapList.add(bitmap);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.f02);
        bitmapList.add(bitmap);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.f03);
        bitmapList.add(bitmap);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.f04);
        bitmapList.add(bitmap);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.f05);
        bitmapList.add(bitmap);

        // The bottom margin is 100 dp converted to pixels, for example 300 px at a density of 3.0.
        convenientBanner.setPages(
                new CBViewHolderCreator<GuideHolderView>() {
                    @Override
                    public GuideHolderView createHolder() {
                        return new GuideHolderView();
                    }
                }, bitmapList)
                .setPageBottomMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics()))
                .setPageIndicator(new int[]{R.drawable.dot_1, R.drawable.dot_3})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        // Looping is off, so swiping past the last page does not wrap to the first, and that page
        // stays the way out.
        convenientBanner.setCanLoop(false);

        convenientBanner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Position 4 is the fifth and last bitmap; adding or removing pages means changing
                // this index.
                if (position == 4) {
                    initViews(true);
                }
            }
        });
    }

    /**
     * The body comes from NetworkClient.getBodyNullTokenConstKey and is sent asynchronously. On
     * success the integer "code" is stored as a string in AppSingleton, not on this activity,
     * which may already have finished. A JSON parse error only prints the stack trace and stores
     * nothing, and a failure shows the error as a toast.
     */
    private void getVersion(String lxdh, String fpch, String qqsj, String dqbb) {
        UpdateVersionAnd updateVersionAnd = new UpdateVersionAnd(lxdh, fpch, qqsj, dqbb);
        Call<ResponseBody> call = NetworkClient.getAPI().updateVersionAnd(NetworkClient.getBodyNullTokenConstKey(updateVersionAnd));

        BaseCallCallback baseCallCallback = new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                try {
                    JSONObject dateObject = new JSONObject(result);
                    int code = dateObject.getInt("code");
                    AppSingleton.getInstance().setUpdateCode(String.valueOf(code));

                    Log.i(TAG, "app_update_code:" + result);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(String error) {
                Utils.showToast(mContent, error);
            }

        });
        call.enqueue(baseCallCallback.callCallback_const);
    }

    /**
     * Each holder builds one center-cropped ImageView; UpdateUI sets the page's bitmap, skipping a
     * null bitmap or a view not yet created.
     */
    public class GuideHolderView implements Holder<Bitmap> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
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
}
