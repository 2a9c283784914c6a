/*
 * Shows the user's video violation reports as five tabs in a ViewPager, one fragment per report
 * status, above a row of summary counts. bindView runs initViews, which finds the views, builds
 * the fragments and sets up the pager. initData then picks the starting tab and starts two network
 * requests. Their callbacks fill the counts and the tab labels. The "未上传" label adds videos held
 * locally by VideoManager to a count returned by the server. The two public refresh methods let
 * other code update these counts after an upload or a delete.
 */
package com.fentalix.shtp.activity.my;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.web.WebProgTitleActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.manager.LoginSuccessDialogMgr;
import com.fentalix.shtp.manager.VideoManager;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.DateUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.StatesNumVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyVideoReportActivity extends BaseActivity {
    private static final String TAG = "MyVideoReportActivity";
    private ViewPager viewPager;
    private TextView shsNumTv, jbsNumTv, cnsNumTv, cnlNumTv, cnbNumTv;
    private TextView yscTabTv, wscTabTv, ycnTabTv, wcnTabTv, dshTabTv;
    private ImageView ivQuery;
    /**
     * Status codes handed to the fragments as their sjlx. Tab order does not follow the code
     * values: tabs 0 to 4 get "4", "0", "2", "3", "1", so the second tab (index 1) is the
     * not-uploaded list with code "0".
     */
    private final String SJLX_YSC = "4", SJLX_WSC = "0", SJLX_YCN = "2", SJLX_WCN = "3", SJLX_DSH = "1";
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * The fragments are kept in fields so that refreshNumAfterUpload can reach the first one and
     * cast it to MyVideoReportPageFragment. mFragment2 is a different class and could not take
     * that cast.
     */
    private Fragment mFragment1, mFragment2, mFragment3, mFragment4, mFragment5;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_video_report;
    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        setToobar_title("我的违法视频举报");
        initViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        //如果是从登录成功弹窗界面跳转过来的，默认跳转到未上传页
        if (key_bundle_flags.equals(LoginSuccessDialogMgr.class.getSimpleName())) {
            // The click runs the tab's listener, which moves the pager to index 1. That fires
            // onPageSelected, so the tab highlight follows.
            wscTabTv.performClick();
        } else {
            viewPager.setCurrentItem(0);
        }
        // Shows only the local video count at first. getXcjlNum later replaces it with the local
        // count plus the server count.
        wscTabTv.setText("未上传\n" + VideoManager.getInstance().getVideoDate().size());
        getStatesNum();// 获取视频举报采纳情况数据
        getXcjlNum();// 获取视频举报巡查记录数
    }

    private void initViews() {
        toolbar_r_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Opens the report statistics web page. The URL carries the H5 base parameter and the
        // current date.
        setRightTxtClick("查询", view -> {
            StringBuilder urlSb = new StringBuilder(NetworkClient.getURL())
                    .append("page/video/videoTj.jsp").append("?param=")
                    .append(NetworkClient.getH5Base()).append("&date=")
                    .append(DateUtil.getDate());
            push(mContent, WebProgTitleActivity.class, "视频举报统计", urlSb.toString());
        });
        // 查询记录
        ivQuery = findViewById(R.id.iv_query);
        ivQuery.setOnClickListener(v -> {
            // Opens the history query page. The current time in milliseconds makes each generated
            // URL different.
            StringBuilder urlSb = new StringBuilder(NetworkClient.getURL())
                    .append("apppage/spjb/queryVedio.jsp?date=")
                    .append(System.currentTimeMillis()).append("&param=")
                    .append(NetworkClient.getH5Base());
            push(mContent, WebProgTitleActivity.class, "视频举报历史查询", urlSb.toString());
        });
        shsNumTv = findViewById(R.id.shs);
        jbsNumTv = findViewById(R.id.jbs);
        cnsNumTv = findViewById(R.id.cns);
        cnlNumTv = findViewById(R.id.cnl);
        cnbNumTv = findViewById(R.id.cnb);

        yscTabTv = findViewById(R.id.ysc_tab);
        yscTabTv.setOnClickListener(v -> viewPager.setCurrentItem(0));
        wscTabTv = findViewById(R.id.wsc_tab);
        wscTabTv.setOnClickListener(v -> viewPager.setCurrentItem(1));
        ycnTabTv = findViewById(R.id.ycn_tab);
        ycnTabTv.setOnClickListener(v -> viewPager.setCurrentItem(2));
        wcnTabTv = findViewById(R.id.wcn_tab);
        wcnTabTv.setOnClickListener(v -> viewPager.setCurrentItem(3));
        dshTabTv = findViewById(R.id.dsh_tab);
        dshTabTv.setOnClickListener(v -> viewPager.setCurrentItem(4));

        // Each fragment gets its status code. The order of the adds below fixes which pager index
        // shows which status.
        mFragment1 = MyVideoReportPageFragment.push(new MyVideoReportPageFragment(), SJLX_YSC, "");
        mFragment2 = MyVideoNotUpdateFragment.push(new MyVideoNotUpdateFragment(), SJLX_WSC, "");
        mFragment3 = MyVideoReportPageFragment.push(new MyVideoReportPageFragment(), SJLX_YCN, "");
        mFragment4 = MyVideoReportPageFragment.push(new MyVideoReportPageFragment(), SJLX_WCN, "");
        mFragment5 = MyVideoReportPageFragment.push(new MyVideoReportPageFragment(), SJLX_DSH, "");

        // This order must match the indices in the tab click listeners above and the cases in
        // selectedPage. Moving an entry would make a tab open the wrong list.
        fragments.add(mFragment1);
        fragments.add(mFragment2);
        fragments.add(mFragment3);
        fragments.add(mFragment4);
        fragments.add(mFragment5);

        // The tab listeners set above read viewPager only when a tab is clicked, so assigning it
        // here, after they were created, still works.
        viewPager = findViewById(R.id.video_pager);
        Madpter madpter = new Madpter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(madpter);
        // Keeps one page on each side of the current page in memory. Because destroyItem does
        // nothing, pages that leave this range are not detached by the adapter either.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());

    }

    /**
     * Pager adapter over a fixed fragment list; the pager index is the index into that list.
     */
    class Madpter extends FragmentPagerAdapter {
        private List<Fragment> list;

        public Madpter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Does not call super, so the adapter never removes or destroys a fragment once it has
         * been shown.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    /**
     * Only page selection is acted on, to move the tab highlight. Scroll events are ignored.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            selectedPage(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
    }

    /**
     * Colours the selected tab with result_text and the other four black. An index outside 0 to 4
     * leaves every colour unchanged.
     */
    private void selectedPage(int pageindex) {
        switch (pageindex) {
            case 0:
                yscTabTv.setTextColor(getResources().getColor(R.color.result_text));
                wscTabTv.setTextColor(getResources().getColor(R.color.black));
                ycnTabTv.setTextColor(getResources().getColor(R.color.black));
                wcnTabTv.setTextColor(getResources().getColor(R.color.black));
                dshTabTv.setTextColor(getResources().getColor(R.color.black));
                break;
            case 1:
                yscTabTv.setTextColor(getResources().getColor(R.color.black));
                wscTabTv.setTextColor(getResources().getColor(R.color.result_text));
                ycnTabTv.setTextColor(getResources().getColor(R.color.black));
                wcnTabTv.setTextColor(getResources().getColor(R.color.black));
                dshTabTv.setTextColor(getResources().getColor(R.color.black));
                break;
            case 2:
                yscTabTv.setTextColor(getResources().getColor(R.color.black));
                wscTabTv.setTextColor(getResources().getColor(R.color.black));
                ycnTabTv.setTextColor(getResources().getColor(R.color.result_text));
                wcnTabTv.setTextColor(getResources().getColor(R.color.black));
                dshTabTv.setTextColor(getResources().getColor(R.color.black));
                break;
            case 3:
                yscTabTv.setTextColor(getResources().getColor(R.color.black));
                wscTabTv.setTextColor(getResources().getColor(R.color.black));
                ycnTabTv.setTextColor(getResources().getColor(R.color.black));
                wcnTabTv.setTextColor(getResources().getColor(R.color.result_text));
                dshTabTv.setTextColor(getResources().getColor(R.color.black));
                break;
            case 4:
                yscTabTv.setTextColor(getResources().getColor(R.color.black));
                wscTabTv.setTextColor(getResources().getColor(R.color.black));
                ycnTabTv.setTextColor(getResources().getColor(R.color.black));
                wcnTabTv.setTextColor(getResources().getColor(R.color.black));
                dshTabTv.setTextColor(getResources().getColor(R.color.result_text));
                break;
        }
    }

    /**
     * 获取视频举报采纳情况数据
     */
    private void getStatesNum() {
        // The request body is built from an empty map.
        Map<String, String> map = new HashMap<>();
        NetworkClient.getAPI().getStatesNum(NetworkClient.getBodyString(map))
                .enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {

            @Override
            public void success(String response) {
                // The "shs" total is adopted plus not adopted. For example, cnYcn 3 and cnWcn 2
                // display "5". The uploaded tab label uses cnAll, and the "审核中" tab uses cnShz.
                StatesNumVo vo = new Gson().fromJson(response, StatesNumVo.class);
                shsNumTv.setText(String.valueOf(vo.getCnYcn() + vo.getCnWcn()));
                jbsNumTv.setText(String.valueOf(vo.getCnAll()));
                cnsNumTv.setText(String.valueOf(vo.getCnYcn()));
                cnlNumTv.setText(String.valueOf(vo.getCnl()));
                cnbNumTv.setText(String.valueOf(vo.getCnb()));

                yscTabTv.setText("已上传\n" + vo.getCnAll());
                ycnTabTv.setText("已采纳\n" + String.valueOf(vo.getCnYcn()));
                wcnTabTv.setText("未采纳\n" + String.valueOf(vo.getCnWcn()));
                dshTabTv.setText("审核中\n" + vo.getCnShz());
            }

            // On failure the previous counts and labels stay as they were.
            @Override
            public void failure(String result) {
            }
        }).callCallback);
    }

    /**
     * 获取视频举报巡查记录数
     */
    private void getXcjlNum() {
        Map<String, String> map = new HashMap<>();
        NetworkClient.getAPI().getXcjlNum(NetworkClient.getBodyString(map))
                .enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {

            @Override
            public void success(String response) {
                // The label adds the local videos to the server's "num". For example, 2 local
                // videos and num 3 give "未上传\n5". If the JSON cannot be parsed, the label keeps
                // its earlier text.
                int num;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    num = jsonObject.getInt("num");
                    wscTabTv.setText("未上传\n" + (VideoManager.getInstance().getVideoDate().size() + num));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(String result) {
                // On failure the label falls back to the local count alone.
                Utils.showToast(mContent, result);
                wscTabTv.setText("未上传\n" + VideoManager.getInstance().getVideoDate().size());
            }
        }).callCallback);
    }

    //上传成功后刷新记录数及已上传列表
    public void refreshNumAfterUpload() {
        // Both counts are fetched again. Only the first tab (uploaded) reloads its list here; the
        // other tabs are not refreshed by this method.
        getStatesNum();// 获取视频举报采纳情况数据
        getXcjlNum();// 获取视频举报巡查记录数
        if (mFragment1 != null) {
            ((MyVideoReportPageFragment) mFragment1).refreshVideoData();
        }
    }

    //删除成功后刷新未上传的记录数
    public void refreshNumAfterDelete(int numVideoUpLoad) {
        // The caller passes the new count, and it is shown as is. Unlike getXcjlNum, no server
        // count is added.
        wscTabTv.setText("未上传\n" + numVideoUpLoad);
    }
}
