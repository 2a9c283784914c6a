/*
 * Shows a row of nine text tabs above a ViewPager of nine Tab2ChildFragment pages, and keeps the
 * two in step. Tapping a tab, or receiving a ChangePageEvent on the EventBus, moves the pager. The
 * pager's page-selected callback then recolours the tabs so only the current one is white. Tab k,
 * list index k-1 and the switch cases in selectedPage and onClick all share one numbering, so
 * these four places must be changed together. bindView builds the views before it registers for
 * events, and onDestroy unregisters.
 */
package com.fentalix.shtp.activity.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseLazyFragment;
import com.fentalix.shtp.event.ChangePageEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 网点指南 - Tab2
 */
public class Tab2Fragment extends BaseLazyFragment implements View.OnClickListener {
    private static final String TAG = Tab2Fragment.class.getSimpleName();

    private TextView tv_tab_1;
    private TextView tv_tab_2;
    private TextView tv_tab_3;
    private TextView tv_tab_4;
    private TextView tv_tab_5;
    private TextView tv_tab_6;
    private TextView tv_tab_7;
    private TextView tv_tab_8;
    private TextView tv_tab_9;
    private ViewPager info_pager;

    /**
     * Order in this list is the pager order: index 0 is shown for tv_tab_1, index 8 for tv_tab_9.
     * The adapter keeps this same list object rather than a copy.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    Fragment fragment1, fragment2, fragment3, fragment4, fragment5, fragment6, fragment7, fragment8, fragment9,
            fragment10;

    @Override
    public void bindView() {
        initActionById(rootView);

        setToobar_title("网点指南");

        // initViews has to come before registration because onChangePageEvent uses info_pager,
        // which is only assigned inside initViews.
        initViews();
        // 注册订阅者
        EventBus.getDefault().register(this);
    }

    /**
     * MAIN thread mode makes setCurrentItem run on the UI thread whatever thread posted the event.
     * ViewPager clamps the index to the page range, so getPage() of 12 with nine pages lands on
     * position 8.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePageEvent(ChangePageEvent e) {
        // 跳转到业务页面
        info_pager.setCurrentItem(e.getPage());
    }

    /**
     * 初始化
     */
    private void initViews() {
        tv_tab_1 = (TextView) rootView.findViewById(R.id.tv_tab_1);
        tv_tab_2 = (TextView) rootView.findViewById(R.id.tv_tab_2);
        tv_tab_3 = (TextView) rootView.findViewById(R.id.tv_tab_3);
        tv_tab_4 = (TextView) rootView.findViewById(R.id.tv_tab_4);
        tv_tab_5 = (TextView) rootView.findViewById(R.id.tv_tab_5);
        tv_tab_6 = (TextView) rootView.findViewById(R.id.tv_tab_6);
        tv_tab_7 = (TextView) rootView.findViewById(R.id.tv_tab_7);
        tv_tab_8 = (TextView) rootView.findViewById(R.id.tv_tab_8);
        tv_tab_9 = (TextView) rootView.findViewById(R.id.tv_tab_9);

        tv_tab_1.setOnClickListener(this);
        tv_tab_2.setOnClickListener(this);
        tv_tab_3.setOnClickListener(this);
        tv_tab_4.setOnClickListener(this);
        tv_tab_5.setOnClickListener(this);
        tv_tab_6.setOnClickListener(this);
        tv_tab_7.setOnClickListener(this);
        tv_tab_8.setOnClickListener(this);
        tv_tab_9.setOnClickListener(this);

        tv_tab_1.setText("违法处理");
        tv_tab_2.setText("罚款缴纳");
        tv_tab_3.setText("套牌受理");
        tv_tab_4.setText("事故理赔");
        tv_tab_5.setText("车辆检验");
        tv_tab_6.setText("补换牌证");
        tv_tab_7.setText("驾证审验");
        tv_tab_8.setText("年度体检");
        tv_tab_9.setText("注册登记");

        // Each child gets a code string and an empty second argument. The codes do not follow tab
        // order (tab 1 gets "2", tab 5 gets "1"), so the pairing of label to code lives only in
        // this block and the setText block above.
        fragment1 = Tab2ChildFragment.push(new Tab2ChildFragment(), "2", "");
        fragment2 = Tab2ChildFragment.push(new Tab2ChildFragment(), "6", "");
        fragment3 = Tab2ChildFragment.push(new Tab2ChildFragment(), "5", "");
        fragment4 = Tab2ChildFragment.push(new Tab2ChildFragment(), "10", "");
        fragment5 = Tab2ChildFragment.push(new Tab2ChildFragment(), "1", "");
        fragment6 = Tab2ChildFragment.push(new Tab2ChildFragment(), "4", "");
        fragment7 = Tab2ChildFragment.push(new Tab2ChildFragment(), "8", "");
        fragment8 = Tab2ChildFragment.push(new Tab2ChildFragment(), "7", "");
        fragment9 = Tab2ChildFragment.push(new Tab2ChildFragment(), "3", "");

        // Adding in fragment1..fragment9 order is what makes pager position k match tv_tab_(k+1)
        // in selectedPage and onClick.
        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);
        fragments.add(fragment4);
        fragments.add(fragment5);
        fragments.add(fragment6);
        fragments.add(fragment7);
        fragments.add(fragment8);
        fragments.add(fragment9);

        info_pager = (ViewPager) rootView.findViewById(R.id.info_pager);
        // The child fragment manager ties the pages to this fragment's lifecycle rather than the
        // host activity's.
        info_pager.setAdapter(new Madpter(getChildFragmentManager(), fragments));
        // The listener is attached after this call, so the initial page never goes through
        // selectedPage. The tabs keep their layout colours until the first page change.
        info_pager.setCurrentItem(0);
        info_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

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
        });
    }

    /**
     * Resets all nine tabs to the line colour, then whitens the one for the position. For example,
     * position 4 makes tv_tab_5 (车辆检验) white. A position outside 0..8 matches no case and leaves
     * every tab unhighlighted.
     */
    private void selectedPage(int position) {
        tv_tab_1.setTextColor(getResources().getColor(R.color.line));
        tv_tab_2.setTextColor(getResources().getColor(R.color.line));
        tv_tab_3.setTextColor(getResources().getColor(R.color.line));
        tv_tab_4.setTextColor(getResources().getColor(R.color.line));
        tv_tab_5.setTextColor(getResources().getColor(R.color.line));
        tv_tab_6.setTextColor(getResources().getColor(R.color.line));
        tv_tab_7.setTextColor(getResources().getColor(R.color.line));
        tv_tab_8.setTextColor(getResources().getColor(R.color.line));
        tv_tab_9.setTextColor(getResources().getColor(R.color.line));

        switch (position) {
            case 0:
                tv_tab_1.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1:
                tv_tab_2.setTextColor(getResources().getColor(R.color.white));
                break;
            case 2:
                tv_tab_3.setTextColor(getResources().getColor(R.color.white));
                break;
            case 3:
                tv_tab_4.setTextColor(getResources().getColor(R.color.white));
                break;
            case 4:
                tv_tab_5.setTextColor(getResources().getColor(R.color.white));
                break;
            case 5:
                tv_tab_6.setTextColor(getResources().getColor(R.color.white));
                break;
            case 6:
                tv_tab_7.setTextColor(getResources().getColor(R.color.white));
                break;
            case 7:
                tv_tab_8.setTextColor(getResources().getColor(R.color.white));
                break;
            case 8:
                tv_tab_9.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the page is changed here. The recolouring follows from onPageSelected, so clicks
        // and events share one highlighting path.
        switch (v.getId()) {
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
            case R.id.tv_tab_9:
                info_pager.setCurrentItem(8);
                break;
        }

    }

    /**
     * Serves pages straight from the given list, so getCount is its size (nine here).
     */
    class Madpter extends FragmentPagerAdapter {
        ArrayList<Fragment> list;

        public Madpter(FragmentManager fm, ArrayList<Fragment> list) {
            super(fm);
            this.list = list;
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
         * An empty override skips FragmentPagerAdapter's detach step. Once created, a page's
         * fragment and view stay attached after it scrolls out of the offscreen range.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 不销毁页面，保留已创建的子Fragment
        }
    }

    /**
     * Nothing is deferred to the first lazy load; all setup happens in bindView.
     */
    @Override
    protected void onLazyFirstLoad() {
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in bindView so the bus drops its reference to this
        // fragment.
        super.onDestroy();
        // 注销订阅者
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tab_2;
    }
}
