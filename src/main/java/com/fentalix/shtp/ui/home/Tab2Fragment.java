/*
 * Hosts eight outlet categories as pages of a ViewPager, with a row of eight text labels acting as
 * tabs. The label fields, the child fragment list and the two switch statements all use the same
 * order, so label n, page index n-1 and child argument n stay paired. Tapping a label moves the
 * pager. Any page change, by tap or swipe, calls selectedPage to recolor the labels.
 */
package com.fentalix.shtp.ui.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseFragment;

import java.util.ArrayList;

/**
 * @Description: 网点指南
 */

public class Tab2Fragment extends BaseFragment {
    private static final String TAG =Tab2Fragment.class.getSimpleName() ;
    private TextView tv_tab_1;
    private TextView tv_tab_2;
    private TextView tv_tab_3;
    private TextView tv_tab_4;
    private TextView tv_tab_5;
    private TextView tv_tab_6;
    private TextView tv_tab_7;
    private TextView tv_tab_8;
    private ViewPager info_pager;
    /**
     * One child fragment per category; each one's page index is the position at which it is added
     * to fragments.
     */
    Fragment fragment1;
    Fragment fragment2;
    Fragment fragment3;
    Fragment fragment4;
    Fragment fragment5;
    Fragment fragment6;
    Fragment fragment7;
    Fragment fragment8;
    /**
     * The ordered page list; the adapter holds this same ArrayList instance, not a copy.
     */
    private ArrayList<Fragment> fragments=new ArrayList<>();

    @Override
    protected View onCreateViewExt(LayoutInflater inflater, Bundle savedInstanceState) {
        mViewRoot = inflater.inflate(R.layout.fragment_tab_2, null);
        return mViewRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initActionById(mViewRoot);
        setToobar_title("网点指南");
        setBackViewShow(false);
        initViews();
    }

    private void initViews() {
        tv_tab_1=(TextView)findViewById(R.id.tv_tab_1);
        tv_tab_2=(TextView)findViewById(R.id.tv_tab_2);
        tv_tab_3=(TextView)findViewById(R.id.tv_tab_3);
        tv_tab_4=(TextView)findViewById(R.id.tv_tab_4);
        tv_tab_5=(TextView)findViewById(R.id.tv_tab_5);
        tv_tab_6=(TextView)findViewById(R.id.tv_tab_6);
        tv_tab_7=(TextView)findViewById(R.id.tv_tab_7);
        tv_tab_8=(TextView)findViewById(R.id.tv_tab_8);
        // The fragment itself is the click listener; onClick maps each label's id to a page index.
        tv_tab_1.setOnClickListener(this);
        tv_tab_2.setOnClickListener(this);
        tv_tab_3.setOnClickListener(this);
        tv_tab_4.setOnClickListener(this);
        tv_tab_5.setOnClickListener(this);
        tv_tab_6.setOnClickListener(this);
        tv_tab_7.setOnClickListener(this);
        tv_tab_8.setOnClickListener(this);
        tv_tab_1.setText("车辆检验");
        tv_tab_2.setText("违法处理");
        tv_tab_3.setText("注册登记");
        tv_tab_4.setText("补换牌证");
        tv_tab_5.setText("套牌受理");
        tv_tab_6.setText("罚款缴纳");
        tv_tab_7.setText("年度体检");
        tv_tab_8.setText("驾证审验");

        // Each child gets its own string argument, "1" to "8", in the same order as the labels.
        fragment1= Tab2ChildFragment.push(new Tab2ChildFragment(),"1", "");
        fragment2=Tab2ChildFragment.push(new Tab2ChildFragment(),"2", "");
        fragment3=Tab2ChildFragment.push(new Tab2ChildFragment(),"3", "");
        fragment4=Tab2ChildFragment.push(new Tab2ChildFragment(),"4", "");
        fragment5=Tab2ChildFragment.push(new Tab2ChildFragment(),"5", "");
        fragment6=Tab2ChildFragment.push(new Tab2ChildFragment(),"6", "");
        fragment7=Tab2ChildFragment.push(new Tab2ChildFragment(),"7", "");
        fragment8=Tab2ChildFragment.push(new Tab2ChildFragment(),"8", "");
        // Cleared first so that running initViews again does not append a second set of eight
        // pages.
        fragments.clear();
        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);
        fragments.add(fragment4);
        fragments.add(fragment5);
        fragments.add(fragment6);
        fragments.add(fragment7);
        fragments.add(fragment8);

        info_pager=(ViewPager)findViewById(R.id.info_pager);
        // The child fragment manager is used because the pages live inside this fragment rather
        // than directly in the activity.
        info_pager.setAdapter(new Madpter(getChildFragmentManager(),fragments));
        info_pager.setCurrentItem(0);
        info_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Fires for swipes as well as label taps, so the highlight follows the pager
                // either way.
                selectedPage(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void selectedPage(int position) {
        // Every label is first reset to the line color, then only the current one is set to white.
        // For example, position 2 leaves only the third label white.
        tv_tab_1.setTextColor(getResources().getColor(R.color.line));
        tv_tab_2.setTextColor(getResources().getColor(R.color.line));
        tv_tab_3.setTextColor(getResources().getColor(R.color.line));
        tv_tab_4.setTextColor(getResources().getColor(R.color.line));
        tv_tab_5.setTextColor(getResources().getColor(R.color.line));
        tv_tab_6.setTextColor(getResources().getColor(R.color.line));
        tv_tab_7.setTextColor(getResources().getColor(R.color.line));
        tv_tab_8.setTextColor(getResources().getColor(R.color.line));
        // Positions outside 0 to 7 match no case and leave every label in the line color.
        switch (position) {
            case 0: tv_tab_1.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1: tv_tab_2.setTextColor(getResources().getColor(R.color.white));
                break;
            case 2: tv_tab_3.setTextColor(getResources().getColor(R.color.white));
                break;
            case 3: tv_tab_4.setTextColor(getResources().getColor(R.color.white));
                break;
            case 4: tv_tab_5.setTextColor(getResources().getColor(R.color.white));
                break;
            case 5: tv_tab_6.setTextColor(getResources().getColor(R.color.white));
                break;
            case 6: tv_tab_7.setTextColor(getResources().getColor(R.color.white));
                break;
            case 7: tv_tab_8.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here are ignored. Each listed label jumps to its page, and when the page
        // actually changes, onPageSelected then updates the highlight.
        switch (v.getId()){
            case R.id.tv_tab_1:
                info_pager.setCurrentItem(0);
                break;
            case R.id.tv_tab_2:
                info_pager.setCurrentItem(1);
                break;
            case R.id.tv_tab_3:
                info_pager.setCurrentItem(2);
                break;
            case R.id.tv_tab_4:
                info_pager.setCurrentItem(3);
                break;
            case R.id.tv_tab_5:
                info_pager.setCurrentItem(4);
                break;
            case R.id.tv_tab_6:
                info_pager.setCurrentItem(5);
                break;
            case R.id.tv_tab_7:
                info_pager.setCurrentItem(6);
                break;
            case R.id.tv_tab_8:
                info_pager.setCurrentItem(7);
                break;
        }
    }

    /**
     * Serves pages straight from the shared list, so getCount and getItem reflect whatever
     * fragments holds at the time.
     */
    class Madpter extends FragmentPagerAdapter{
        ArrayList<Fragment> list;
        public Madpter(FragmentManager fm, ArrayList<Fragment> mlist) {
            super(fm);
            list=mlist;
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
         * Because super is not called, FragmentPagerAdapter never detaches the fragment, so its
         * view and loaded rows survive paging away.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 不销毁页面，切换时保留已加载的子页面
        }
    }
}
