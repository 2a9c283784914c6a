/*
 * Hosts eight list pages in a ViewPager under a row of eight text labels that act as tabs. After
 * the toolbar is set up, initviews sets the label texts and builds one Tab2ChildFragment per tab
 * with push and one of the Tab1 to Tab8 strings. It then hands these pages to a Madpter on the
 * child fragment manager. A label click moves the pager through onClick, and each page selection
 * recolors the labels in selectedPage. This keeps label n and page n-1 paired in both directions.
 */
package com.fentalix.shtp.ui.tab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseFragment;

import java.util.ArrayList;

public class Tab2Fragment extends BaseFragment {
    @Bind(R.id.info_pager)
    ViewPager info_pager;
    @Bind(R.id.tv_tab_1)
    TextView tv_tab_1;
    @Bind(R.id.tv_tab_2)
    TextView tv_tab_2;
    @Bind(R.id.tv_tab_3)
    TextView tv_tab_3;
    @Bind(R.id.tv_tab_4)
    TextView tv_tab_4;
    @Bind(R.id.tv_tab_5)
    TextView tv_tab_5;
    @Bind(R.id.tv_tab_6)
    TextView tv_tab_6;
    @Bind(R.id.tv_tab_7)
    TextView tv_tab_7;
    @Bind(R.id.tv_tab_8)
    TextView tv_tab_8;

    /**
     * These strings, not the label texts set in initviews, are what push receives for each child
     * page.
     */
    public final String Tab1 = "机动车安全技";
    public final String Tab2 = "违法处理";
    public final String Tab3 = "新车注册登记";
    public final String Tab4 = "补换牌证";
    public final String Tab5 = "假套牌案件受";
    public final String Tab6 = "罚款缴纳";
    public final String Tab7 = "提交身体条件";
    public final String Tab8 = "驾证审验";

    Fragment fragment1, fragment2, fragment3, fragment4, fragment5, fragment6, fragment7, fragment8;

    /**
     * Holds the eight pages in tab order; Madpter keeps a reference to this same list, so its
     * order fixes which page each position shows.
     */
    ArrayList<Fragment> fragments = new ArrayList<>();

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
        setVisBackView(false);
        initviews();
    }

    private void initviews() {
        tv_tab_1.setText("车辆检验");
        tv_tab_2.setText("违法处理");
        tv_tab_3.setText("注册登记");
        tv_tab_4.setText("补换牌证");
        tv_tab_5.setText("套牌受理");
        tv_tab_6.setText("罚款缴纳");
        tv_tab_7.setText("年度体检");
        tv_tab_8.setText("驾证审验");

        fragment1 = Tab2ChildFragment.push(new Tab2ChildFragment(), Tab1, "");
        fragment2 = Tab2ChildFragment.push(new Tab2ChildFragment(), Tab2, "");
        fragment3 = Tab2ChildFragment.push(new Tab2ChildFragment(), Tab3, "");
        fragment4 = Tab2ChildFragment.push(new Tab2ChildFragment(), Tab4, "");
        fragment5 = Tab2ChildFragment.push(new Tab2ChildFragment(), Tab5, "");
        fragment6 = Tab2ChildFragment.push(new Tab2ChildFragment(), Tab6, "");
        fragment7 = Tab2ChildFragment.push(new Tab2ChildFragment(), Tab7, "");
        fragment8 = Tab2ChildFragment.push(new Tab2ChildFragment(), Tab8, "");

        // Clearing first keeps the list at exactly eight pages if initviews runs again for a new
        // view, instead of appending a second set.
        fragments.clear();
        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);
        fragments.add(fragment4);
        fragments.add(fragment5);
        fragments.add(fragment6);
        fragments.add(fragment7);
        fragments.add(fragment8);

        // getChildFragmentManager keeps the pages nested in this fragment, so they are added and
        // removed along with it.
        info_pager.setAdapter(new Madpter(getChildFragmentManager(), fragments));

        info_pager.setCurrentItem(0);

        info_pager.setOnPageChangeListener(new MyOnPageChangeListener());

    }

    /**
     * Only onPageSelected acts: it passes the new page index to selectedPage, and scroll progress
     * and scroll state are ignored.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            selectedPage(arg0);
        }
    }

    /**
     * Resets all eight labels to the line color, then whitens the one for posin; for example,
     * posin 3 leaves only tv_tab_4 white. An index outside 0 to 7 leaves every label in the line
     * color.
     */
    private void selectedPage(int posin) {
        tv_tab_1.setTextColor(getResources().getColor(R.color.line));
        tv_tab_2.setTextColor(getResources().getColor(R.color.line));
        tv_tab_3.setTextColor(getResources().getColor(R.color.line));
        tv_tab_4.setTextColor(getResources().getColor(R.color.line));
        tv_tab_5.setTextColor(getResources().getColor(R.color.line));
        tv_tab_6.setTextColor(getResources().getColor(R.color.line));
        tv_tab_7.setTextColor(getResources().getColor(R.color.line));
        tv_tab_8.setTextColor(getResources().getColor(R.color.line));

        switch (posin) {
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

            default:
                break;
        }
    }

    @OnClick({R.id.tv_tab_1, R.id.tv_tab_2, R.id.tv_tab_3, R.id.tv_tab_4,
            R.id.tv_tab_5, R.id.tv_tab_6, R.id.tv_tab_7, R.id.tv_tab_8})
    @Override
    public void onClick(View v) {
        // Maps each label to the page one below its number, for example tv_tab_5 to page 4. When
        // the page changes, setCurrentItem fires onPageSelected, which recolors the labels.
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
            default:
                break;
        }
    }

    /**
     * Serves the prebuilt pages from the list it is given; getCount is that list's size, so
     * positions 0 to 7 are valid here.
     */
    class Madpter extends FragmentPagerAdapter {
        ArrayList<Fragment> list;

        public Madpter(FragmentManager fm, ArrayList<Fragment> mlist) {
            super(fm);
            list = mlist;
        }

        /**
         * With an empty body, a page that scrolls out of range is not detached by the adapter, so
         * its fragment and the list it has loaded stay in place.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }
}
