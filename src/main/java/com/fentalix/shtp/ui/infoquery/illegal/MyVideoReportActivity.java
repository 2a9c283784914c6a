/*
 * Hosts a two-page ViewPager for the user's video reports: page 0 is a MyVideoReportPageFragment
 * list and page 1 is a MyVideoNotUpdateFragment. Each fragment reports a count through a callback,
 * and the activity writes that count into a label above the pager. Tapping either tab label moves
 * the pager. Each page change then recolors the labels through selectedPage, so the tabs and the
 * pager stay in step. initReportVio lets other code reload the first fragment's first page.
 */
package com.fentalix.shtp.ui.infoquery.illegal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.vo.MyVideoReportVo;

import java.util.ArrayList;

/**
 * 我的上传视频
 */
public class MyVideoReportActivity extends BaseActivity {
    @Bind(R.id.report_all)
    TextView report_all;
    @Bind(R.id.upload_un)
    TextView upload_un;
    @Bind(R.id.info_pager)
    ViewPager info_pager;

    private ArrayList<Fragment> fragments = new ArrayList<>();
    private Fragment mFragment1;
    private Fragment mFragment2;
    @Bind(R.id.report_all_num)
    TextView report_all_num;
    @Bind(R.id.examine_ok_num)
    TextView examine_ok_num;
    @Bind(R.id.use_un_num)
    TextView use_un_num;
    @Bind(R.id.upload_un_num)
    TextView upload_un_num;
    /**
     * ALL is passed as the flag argument when the first page fragment is created.
     */
    private final String ALL = "1";
    private final String YCN = "2";
    private final String WCN = "3";
    private MyVideoReportPageFragment mf;

    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_myvideo_report);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        initviews();
    }

    private void initviews() {
        initActionById(getWindow().getDecorView());
        setToobar_title("我的违法视频举报");

        mFragment1 = MyVideoReportPageFragment.push(new MyVideoReportPageFragment(), ALL, "");
        // mf keeps a typed reference to the same fragment so initReportVio can reach it later.
        mf = (MyVideoReportPageFragment) mFragment1;
        mf.setOnCallCount(new MyVideoReportPageFragment.OnCallCount() {
            @Override
            public void onCount(MyVideoReportVo videoReportVo) {
                // The fragment calls this only for non-empty first-page results, so loading later
                // pages never overwrites the label.
                if (videoReportVo != null) {
                    report_all_num.setText(videoReportVo.getCount() + "");
                }
            }
        });

        mFragment2 = new MyVideoNotUpdateFragment();
        MyVideoNotUpdateFragment myVideoNotUpdateFragment = (MyVideoNotUpdateFragment) mFragment2;
        myVideoNotUpdateFragment.setmInterVideoNotCount(new MyVideoNotUpdateFragment.InterVideoNotCount() {
            @Override
            public void onCount(int size) {
                // The size comes straight from the second fragment and is shown after that
                // fragment's label text.
                upload_un_num.setText("未上传: " + size);
            }
        });

        fragments.add(mFragment1);
        fragments.add(mFragment2);
        // The adapter holds this same list, so its order fixes the page indexes used by onClick
        // and selectedPage: 0 is the report list and 1 is the not-uploaded list.
        info_pager.setAdapter(new Madpter(getSupportFragmentManager(), fragments));
        info_pager.setCurrentItem(0);
        // The listener is attached after setCurrentItem(0), so the initial selection does not pass
        // through selectedPage and the labels keep the colors they already had.
        info_pager.setOnPageChangeListener(new MyOnPageChangeListener());
        // With two pages the limit is 1, which keeps the other fragment alive while one page is
        // shown, so swiping does not rebuild it.
        info_pager.setOffscreenPageLimit(fragments.size() - 1);


    }

    @Override
    @OnClick({R.id.report_all, R.id.upload_un})
    public void onClick(View v) {
        // The base class receives the click before the tab switch happens.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.report_all:
                info_pager.setCurrentItem(0);
                break;
            case R.id.upload_un:
                info_pager.setCurrentItem(1);
                break;

        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            selectedPage(position);


        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private void selectedPage(int position) {
        switch (position) {
            case 0:
                // The selected tab label gets result_text and the other gets black; any other
                // position leaves both colors unchanged.
                report_all.setTextColor(getResources().getColor(R.color.result_text));
                upload_un.setTextColor(getResources().getColor(R.color.black));

                break;
            case 1:
                report_all.setTextColor(getResources().getColor(R.color.black));
                upload_un.setTextColor(getResources().getColor(R.color.result_text));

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
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * The empty body stops FragmentPagerAdapter from detaching a fragment when its page leaves
         * the offscreen range.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

    }

    public void initReportVio() {
        // This does nothing until initviews has created the first page fragment; after that it
        // makes the fragment fetch its first page again.
        if (mf != null) {

            mf.initReportViSet();

        }

    }


}
