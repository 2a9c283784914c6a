/*
 * Builds a home tab with a looping image banner, a grid of nine service shortcuts and a ticker
 * that cycles through announcements. onActivityCreated sets up the banner, measures the
 * announcement row, requests announcements and fills the grid; the announcement callback hands the
 * list to scrollBarView. That method runs a Handler task every 3 s, which writes the next title
 * and name, remembers its xxnr for the row's click and slides the row with an animation. onResume
 * and onPause start and stop banner turning, and onDestroy sets isExit and removes the task so the
 * ticker stops.
 */
package com.fentalix.shtp.ui.tab;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.fentalix.shtp.AppSingleton;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseFragment;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;
import com.fentalix.shtp.mode.AppNrgl;
import com.fentalix.shtp.ui.home.DriverLicenseActivity;
import com.fentalix.shtp.ui.home.VehicleActivity;
import com.fentalix.shtp.ui.infoquery.InfoQueryActivity;
import com.fentalix.shtp.ui.infoquery.illegal.LlegalVideoReportActivity;
import com.fentalix.shtp.ui.infoquery.repair.TrafficLightsRepairActivity;
import com.fentalix.shtp.ui.other.KcypActivity;
import com.fentalix.shtp.ui.setup.MyInfoActivity;
import com.fentalix.shtp.ui.wed.InformationWedActivity;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.PageAppNrglVo;
import com.fentalix.shtp.widget.convenientbanner.ConvenientBanner;
import com.fentalix.shtp.widget.convenientbanner.holder.CBViewHolderCreator;
import com.fentalix.shtp.widget.convenientbanner.holder.Holder;
import com.fentalix.shtp.widget.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class Tab1Fragment extends BaseFragment {

    @Bind(R.id.convenientBanner)
    ConvenientBanner convenientBanner;
    @Bind(R.id.gridview)
    GridView mGridview;
    private CommonListAdapter<String> commonListAdapter;
    @Bind(R.id.home_c)
    ImageView homeC;
    @Bind(R.id.home_item_layou)
    LinearLayout homeItemLayou;
    /**
     * Natural height of the announcement row, measured once before layout; the ticker animation
     * slides the row up to minus twice this value.
     */
    private int height;
    /**
     * Half of height, used as the starting translationY of each ticker slide.
     */
    private int heights;
    @Bind(R.id.home_announcement_txt)
    TextView homeAnnouncementTxt;
    @Bind(R.id.tab_right_im)
    TextView nrmcTxt;
    /**
     * Handler and task of the current ticker; scrollBarView removes the old task before making new
     * ones.
     */
    private Handler handler;
    private Runnable task;
    /**
     * Index of the next announcement to show. It is not reset when a new list arrives, so the
     * ticker continues from its old position, or wraps on the next tick if that position is past
     * the end.
     */
    private int num = 0;
    /**
     * xxnr of the announcement shown last; onClick passes it to the news screen, and it is null
     * until the first tick.
     */
    private String xxnr;
    /**
     * Set in onDestroy; a tick that runs afterwards returns without rescheduling itself.
     */
    private boolean isExit = false;

    @Override
    protected View onCreateViewExt(LayoutInflater inflater, Bundle savedInstanceState) {
        mViewRoot = inflater.inflate(R.layout.fragment_tab_1, null);
        return mViewRoot;
    }


    @Override
    public void onResume() {
        super.onResume();
        //设置广告图自动翻页时间每5秒翻一次。
        convenientBanner.startTurning(5000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 停止自动翻页
        convenientBanner.stopTurning();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViewPage();
        // Both specs are UNSPECIFIED with size 0, so measure reports the height the row wants
        // without parent limits, before the view has been laid out.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        homeItemLayou.measure(w, h);
        height = homeItemLayou.getMeasuredHeight();
        heights = height / 2;
        // Calls getAppNrgl with 1 and 10; the callback ignores hasNext and passes the list
        // straight to scrollBarView.
        new AppNrgl(mContent).getAppNrgl(1, 10, new AppNrgl.InterAppNrgls() {
            @Override
            public void onAppNrgls(List<PageAppNrglVo.PageAppNrglBaen> appNrglList, boolean hasNext) {
                scrollBarView(appNrglList);
            }
        });
        // The order of these nine labels fixes the positions used by the icon switch and by the
        // click switch below.
        List<String> list = new ArrayList<>();
        list.add("信息查询");
        list.add("违法缴款");
        list.add("违法视频举报");
        list.add("一键举报");
        list.add("快处易赔");
        list.add("网上预约");
        list.add("AB类驾驶学习");
        list.add("联系方式变更");
        list.add("全部");

        commonListAdapter = new CommonListAdapter<String>(mContent, R.layout.home_item, list) {

            @Override
            protected void fillItemData(CommonListViewHolder viewHolder, int position, String item) {

                // Each cell gets a third of the grid's current height less 4 pixels, so three rows
                // fill the grid: a 604-pixel grid gives (604 - 4) / 3 = 200 per cell.
                AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        (mGridview.getHeight() - 4) / 3);
                viewHolder.getContentView().setLayoutParams(param);

                switch (position) {
                    case 0:
                        viewHolder.setImageForView(R.id.home_item_img, R.drawable.search);
                        break;
                    case 1:
                        viewHolder.setImageForView(R.id.home_item_img, R.drawable.illegal);
                        break;
                    case 2:
                        viewHolder.setImageForView(R.id.home_item_img, R.drawable.video);
                        break;
                    case 3:
                        viewHolder.setImageForView(R.id.home_item_img, R.drawable.repair);
                        break;
                    case 4:
                        viewHolder.setImageForView(R.id.home_item_img, R.drawable.pay_open);
                        break;
                    case 5:
                        viewHolder.setImageForView(R.id.home_item_img, R.drawable.appointment);
                        break;
                    case 6:
                        viewHolder.setImageForView(R.id.home_item_img, R.drawable.ab);
                        break;
                    case 7:
                        viewHolder.setImageForView(R.id.home_item_img, R.drawable.contact);
                        break;
                    case 8:
                        viewHolder.setImageForView(R.id.home_item_img, R.drawable.all);
                        break;
                    default:
                        break;
                }

            }
        };
        mGridview.setAdapter(commonListAdapter);


        mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dims the tapped icon by -60 before handling the position; positions 5 to 7 get
                // only this dimming, since the switch has no case for them.
                Utils.changeLight((ImageView) view.findViewById(R.id.home_item_img), -60);
                switch (position) {
                    case 0:
                        // Positions 0 and 1 open the same InfoQueryActivity, told apart only by
                        // the title passed in.
                        InfoQueryActivity.push(mContent, InfoQueryActivity.class, "信息查询", "");
                        break;
                    case 1:
                        InfoQueryActivity.push(mContent, InfoQueryActivity.class, "违法缴款", "");
                        break;
                    case 2:
                        // Positions 2 and 3 need both getXm and getZjhm to be non-empty; otherwise
                        // the user sees a prompt and is sent to MyInfoActivity.
                        if (!TextUtils.isEmpty(AppSingleton.getInstance().getXm()) && !TextUtils.isEmpty(AppSingleton.getInstance().getZjhm())) {
                            LlegalVideoReportActivity.push(mContent, LlegalVideoReportActivity.class);
                        } else {
                            Utils.showToast(mContent, "请完善您的个人信息");
                            MyInfoActivity.push(mContent, MyInfoActivity.class);
                        }
                        break;
                    case 3:
                        if (!TextUtils.isEmpty(AppSingleton.getInstance().getXm()) && !TextUtils.isEmpty(AppSingleton.getInstance().getZjhm())) {
                            TrafficLightsRepairActivity.push(mContent, TrafficLightsRepairActivity.class);
                        } else {
                            Utils.showToast(mContent, "请完善您的个人信息");
                            MyInfoActivity.push(mContent, MyInfoActivity.class);
                        }
                        break;
                    case 4:
                        KcypActivity.push(mContent, KcypActivity.class);
                        break;
                    case 8:
                        Utils.showToast(mContent, "建设中，暂不剧透...");
                        break;
                }

            }
        });
    }

    /**
     * initViewPage refills this list each time it runs.
     */
    List<Bitmap> bitmapList = new ArrayList<>();

    /**
     * Decodes the seven banner drawables into bitmapList and hands them to the banner with a
     * holder creator, two indicator dots aligned right and looping turned on.
     */
    private void initViewPage() {
        bitmapList.clear();
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.q1));
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.q2));
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.q3));
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.q4));
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.q5));
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.q6));
        bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.q7));
        convenientBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
            @Override
            public LocalImageHolderView createHolder() {
                return new LocalImageHolderView();
            }
        }, bitmapList)
                .setPageIndicator(new int[]{R.drawable.dot_1, R.drawable.dot_2})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
        convenientBanner.setCanLoop(true);

        // Only the page at position 1 reacts to a tap, opening a fixed web page through an
        // ACTION_VIEW intent; taps on other pages do nothing.
        convenientBanner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position == 1) {
                    Uri uri = Uri.parse("http://www.police.sh.cn/shga/ygjwdt");
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                }
            }
        });
    }

    /**
     * Banner page holder: createView makes and keeps a center-cropped ImageView, and UpdateUI then
     * sets that page's bitmap into it, so createView must run first on each holder.
     */
    public class LocalImageHolderView implements Holder<Bitmap> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, final int position, Bitmap data) {
            imageView.setImageBitmap(data);
        }
    }

    /**
     * Starts the announcement ticker for a new list, or hides the name view when the list is null
     * or empty; in that case a ticker that is already running is left as it is.
     */
    private void scrollBarView(final List<PageAppNrglVo.PageAppNrglBaen> appNrglList) {

        if (appNrglList == null || appNrglList.size() == 0) {
            nrmcTxt.setVisibility(View.INVISIBLE);
            return;
        }
        nrmcTxt.setVisibility(View.VISIBLE);
        // Removing the old task first keeps two cycles from posting themselves at once and
        // doubling the rate.
        if (handler != null && task != null) {
            handler.removeCallbacks(task);
        }
        handler = new Handler();
        task = new Runnable() {
            @Override
            public void run() {
                try {
                    if (isExit)
                        return;
                    if (appNrglList == null)
                        return;
                    // When num passes the end, the tick only resets it to 0, so that tick shows
                    // nothing new: a list of 3 shows items 0, 1 and 2, then one tick that wraps,
                    // then item 0 again.
                    if (num <= appNrglList.size() - 1) {
                        homeAnnouncementTxt.setText(appNrglList.get(num).getTitle());
                        nrmcTxt.setText(appNrglList.get(num).getNrmc());
                        xxnr = appNrglList.get(num).getXxnr();
                        num++;
                    } else {
                        num = 0;
                    }
                    // Re-posts the task before the animation starts; an exception thrown earlier
                    // in the tick skips this, and the cycle then stops.
                    handler.postDelayed(this, 3000);
                    // Each tick slides the row on translationY from heights to minus twice height
                    // over the same 3000 ms as the tick period; with height 80 that is 40 to -160.
                    ValueAnimator colorAnim = ObjectAnimator.ofFloat(homeItemLayou, "translationY", heights, -(height * 2));
                    colorAnim.setInterpolator(new DecelerateInterpolator(0.3f));//减速
                    colorAnim.setDuration(3000);
                    colorAnim.start();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        handler.post(task);
    }

    /**
     * Tells the three bound views apart by id: home_r opens DriverLicenseActivity, home_c opens
     * VehicleActivity, and the announcement row opens the news screen with the last shown xxnr.
     */
    @OnClick({R.id.home_c, R.id.home_r, R.id.home_item_layou})
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.home_r:
                DriverLicenseActivity.push(mContent, DriverLicenseActivity.class);
                break;
            case R.id.home_c:
                VehicleActivity.push(mContent, VehicleActivity.class);
                break;
            case R.id.home_item_layou:
                InformationWedActivity.push(mContent, InformationWedActivity.class, "交管资讯", InformationWedActivity.getBundle(xxnr));
                break;
        }

    }

    /**
     * isExit makes any tick that still runs afterwards return before rescheduling, and
     * removeCallbacks drops the tick already queued.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isExit = true;
        if (handler != null && task != null) {
            handler.removeCallbacks(task);

        }
    }

}
