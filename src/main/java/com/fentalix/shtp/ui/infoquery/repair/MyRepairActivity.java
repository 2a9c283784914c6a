/*
 * Hosts three MyRepairPageFragment pages in a ViewPager with three tab labels above it. initviews
 * builds the fragments with their type keys and gives the first one a callback that writes its
 * record count into repair_num_tv. Tapping a tab moves the pager through onClick. Every page
 * change, by tap or swipe, reaches selectedPage through MyOnPageChangeListener to highlight the
 * matching tab. The fragments list is shared with the adapter, so it is filled before the adapter
 * is set.
 */
package com.fentalix.shtp.ui.infoquery.repair;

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
import com.fentalix.shtp.vo.MyRepairVo;

import java.util.ArrayList;

/**
 * 我的报修
 */
public class MyRepairActivity extends BaseActivity {
    /**
     * Type keys passed to each page fragment, which sends them as sjlx and uses them to pick its
     * status icon.
     */
    public static final String SJXL_KEY_0 = "0";
    public static final String SJXL_KEY_1 = "1";
    public static final String SJXL_KEY_2 = "2";

    Fragment fragment1;
    Fragment fragment2;
    Fragment fragment3;
    @Bind(R.id.info_pager)
    ViewPager info_pager;
    @Bind(R.id.repair_all)
    TextView repair_all;
    @Bind(R.id.repair_over)
    TextView repair_over;
    @Bind(R.id.repair_un)
    TextView repair_un;
    @Bind(R.id.repair_num_tv)
    TextView repair_num_tv;
    @Bind(R.id.repair_ok_num_tv)
    TextView repair_ok_num_tv;
    @Bind(R.id.repair_un_num_tv)
    TextView repair_un_num_tv;

    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_my_repair);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        initviews();
    }

    private void initviews() {
        initActionById(getWindow().getDecorView());
        setToobar_title("我的报修");

        // Only the first page, key "0", reports its count, so repair_num_tv shows that page's
        // total; the callback ignores a null result.
        fragment1 = MyRepairPageFragment.push(new MyRepairPageFragment(), SJXL_KEY_0, "");
        final MyRepairPageFragment my = (MyRepairPageFragment) fragment1;
        my.setOnCallCount(new MyRepairPageFragment.OnCallCount() {
            @Override
            public void onCount(MyRepairVo myRepairVo) {
                if (myRepairVo != null) {
                    repair_num_tv.setText(myRepairVo.getCount() + "  起");
                }
            }
        });
        // Page order differs from key order: page 1, under the repair_over tab, gets key "2", and
        // page 2, under repair_un, gets key "1". In the fragment, key "2" shows the yixiufu icon
        // and key "1" the weixiufu icon.
        fragment2 = MyRepairPageFragment.push(new MyRepairPageFragment(), SJXL_KEY_2, "");
        fragment3 = MyRepairPageFragment.push(new MyRepairPageFragment(), SJXL_KEY_1, "");
        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);
        info_pager.setAdapter(new Madpter(getSupportFragmentManager(),fragments));
        info_pager.setCurrentItem(0);
        // The listener is attached after setCurrentItem(0), so that first selection does not go
        // through selectedPage.
        info_pager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Serves the prebuilt fragments by position; list is the same object as fragments, not a copy.
     */
    class Madpter extends FragmentPagerAdapter {

        ArrayList<Fragment> list ;

        public Madpter(FragmentManager fm,ArrayList<Fragment> mlist) {
            super(fm);
            this.list = mlist;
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
         * Leaving this empty skips FragmentPagerAdapter's detach, so a page that leaves the
         * offscreen range keeps its fragment attached along with its view.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }


    }

    @Override
    @OnClick({R.id.repair_all, R.id.repair_over, R.id.repair_un})
    public void onClick(View v) {
        super.onClick(v);
        // Tab ids map to pages 0, 1 and 2; the resulting page change reaches selectedPage, which
        // recolors the tabs.
        switch (v.getId()) {
            case R.id.repair_all:
                info_pager.setCurrentItem(0);
                break;
            case R.id.repair_over:
                info_pager.setCurrentItem(1);
                break;
            case R.id.repair_un:
                info_pager.setCurrentItem(2);
                break;
        }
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
     * Gives the selected tab the result_text color and the other two black; a position outside 0
     * to 2 changes nothing.
     */
    private void selectedPage(int position) {
        switch (position) {
            case 0:
                repair_all.setTextColor(getResources().getColor(R.color.result_text));
                repair_over.setTextColor(getResources().getColor(R.color.black));
                repair_un.setTextColor(getResources().getColor(R.color.black));
                break;
            case 1:
                repair_all.setTextColor(getResources().getColor(R.color.black));
                repair_over.setTextColor(getResources().getColor(R.color.result_text));
                repair_un.setTextColor(getResources().getColor(R.color.black));
                break;
            case 2:
                repair_all.setTextColor(getResources().getColor(R.color.black));
                repair_over.setTextColor(getResources().getColor(R.color.black));
                repair_un.setTextColor(getResources().getColor(R.color.result_text));
                break;
        }
    }
}
