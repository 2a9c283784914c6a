/*
 * Hosts two swipeable pages: the server-side report list (MyVideoReportPageFragment, queried with
 * flag ALL) at index 0 and the local not-uploaded videos at index 1. The two tab labels switch
 * pages on click and are recoloured when the page changes. The first page's count callback fills
 * the total-reports label. After a successful upload the not-uploaded fragment calls
 * initReportVio, which re-queries the first page so the total updates.
 */
package com.fentalix.shtp.ui.setup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.vo.MyVideoReportVo;

import java.util.ArrayList;

//我的违法视频
public class MyVideoReportActivity extends BaseActivity {
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private TextView mAllReportNum, mFinishedTab, mNotUploadTab;
    /**
     * mFragment1 and mFragment2 must stay at indexes 0 and 1 to match the tab click handlers and
     * selectedPage.
     */
    private Fragment mFragment1, mFragment2;
    /**
     * Typed reference to the first page, kept so initReportVio can reach it.
     */
    private MyVideoReportPageFragment mf;

    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_my_video_report);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        initActionById(getWindow().getDecorView());
        setToobar_title("我的违法视频举报");
        initViews();
    }

    private void initViews() {
        mAllReportNum = (TextView) findViewById(R.id.all_report_num);
        mFinishedTab = (TextView) findViewById(R.id.finished_tab);
        mFinishedTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(0);
            }
        });
        mNotUploadTab = (TextView) findViewById(R.id.not_upload_tab);
        mNotUploadTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
            }
        });
        mFragment1 = MyVideoReportPageFragment.push(new MyVideoReportPageFragment(), ALL, "");
        mf = ((MyVideoReportPageFragment) mFragment1);
        mf.setOnCallCount(new MyVideoReportPageFragment.OnCallCount() {
            @Override
            public void onCount(MyVideoReportVo videoReportVo) {
                // The callback passes the whole response; only its count is shown here.
                if (videoReportVo != null) {
                    mAllReportNum.setText(String.valueOf(videoReportVo.getCount()));
                }
            }
        });
        // The not-uploaded page gets a listener that ignores its count, but it must have one
        // because it calls onCount without a null check.
        mFragment2 = new MyVideoNotUpdateFragment();
        ((MyVideoNotUpdateFragment) mFragment2).setmInterVideoNotCount(new MyVideoNotUpdateFragment.InterVideoNotCount() {
            @Override
            public void onCount(int size) {
            }
        });
        fragments.add(mFragment1);
        fragments.add(mFragment2);
        viewPager = (ViewPager) findViewById(R.id.video_pager);
        viewPager.setAdapter(new Madpter(getSupportFragmentManager(), fragments));
        // Selected before the page-change listener is attached, so selectedPage is not called for
        // the first page and the initial tab colours come from the layout.
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // With two pages the limit is 1, so the pager keeps both fragments alive while either one
        // is shown.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            selectedPage(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * 选择界面position
     */
    private void selectedPage(int position) {
        // Index 0 highlights the finished tab and index 1 the not-uploaded tab; any other position
        // changes nothing.
        switch (position) {
            case 0:
                mFinishedTab.setTextColor(getResources().getColor(R.color.result_text));
                mNotUploadTab.setTextColor(getResources().getColor(R.color.black));
                break;
            case 1:
                mFinishedTab.setTextColor(getResources().getColor(R.color.black));
                mNotUploadTab.setTextColor(getResources().getColor(R.color.result_text));
                break;
        }
    }

    class Madpter extends FragmentPagerAdapter {
        ArrayList<Fragment> list;

        public Madpter(FragmentManager fm, ArrayList<Fragment> mlist) {
            super(fm);
            list = mlist;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragment for each index, so the pager never creates new
            // instances.
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        // 不销毁页面
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    /**
     * 初始化举报数
     */
    public void initReportVio() {
        // Does nothing if the first page has not been set up yet.
        if (mf != null) {
            mf.initReportViSet();
        }
    }

    private final String ALL = "1";
    private final String YCN = "2";
    private final String WCN = "3";
}
