/*
 * Shows two pages of records in a ViewPager, each a MyIllegalPayFragment created with the title
 * flag from key_bundle_flags and one status code. The two tab texts and page swipes both switch
 * pages. The header number shows the count for the current page. Each fragment reports its count
 * through InterfaceCount into count_1 or count_2, and the tab clicks and selectedPage read those
 * values back. initViews must run before any tab click or page change, since those use the
 * viewPager and count views it assigns.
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

import java.util.ArrayList;

/*
  *功能：我的缴费界面
 */
public class MyIllegalPayActivity extends BaseActivity {
    /**
     * These titles double as the values compared with key_bundle_flags when initViews picks the
     * count label.
     */
    public static final String title_1 = "我的缴款";
    public static final String title_2 = "我的违法处理";
    public static String ddzt_1 = "1";// 未缴费的
    public static String ddzt_2 = "2";// 已缴费的
    private ViewPager viewPager;
    private TextView finishedTab, unfinishTab, mNumTitle, mAllNum;
    private Fragment mFragment1, mFragment2;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private int count_1=0;
    private int count_2=0;

    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_my_illegal_pay);
    }

    @Override
    protected void onAfterCreate(Bundle instance) {
        super.onAfterCreate(instance);
        initActionById(getWindow().getDecorView());
        setToobar_title(key_bundle_flags);
        initViews();
    }

    private void initViews() {
        mNumTitle = (TextView) findViewById(R.id.num_title);
        // Any other flag leaves num_title with the text set by the layout.
        if (title_1.equals(key_bundle_flags)) {
            mNumTitle.setText("缴款数");
        } else if (title_2.equals(key_bundle_flags)) {
            mNumTitle.setText("处理数");
        }
        mAllNum = (TextView) findViewById(R.id.all_num);
        finishedTab = (TextView) findViewById(R.id.finished_txt);
        finishedTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                viewPager.setCurrentItem(0);
                mAllNum.setText(String.valueOf(count_1));
            }
        });

        unfinishTab = (TextView) findViewById(R.id.un_finish_txt);
        unfinishTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
                mAllNum.setText(String.valueOf(count_2));
            }
        });


        // Page 0 gets ddzt_2 and page 1 gets ddzt_1, so finishedTab is paired with status 2 and
        // unfinishTab with status 1.
        mFragment1 = MyIllegalPayFragment.push(new MyIllegalPayFragment(), key_bundle_flags, MyIllegalPayActivity.ddzt_2);
        ((MyIllegalPayFragment) mFragment1).setInterfaceCount(new MyIllegalPayFragment.InterfaceCount() {
            @Override
            public void count(int count) {
                count_1 = count;
                // Page 0 is shown first, so its count goes to the header as soon as it arrives.
                // The second count is only stored until page 1 is selected.
                mAllNum.setText(String.valueOf(count_1));
            }
        });
        mFragment2 = MyIllegalPayFragment.push(new MyIllegalPayFragment(), key_bundle_flags, MyIllegalPayActivity.ddzt_1);
        ((MyIllegalPayFragment) mFragment2).setInterfaceCount(new MyIllegalPayFragment.InterfaceCount() {
            @Override
            public void count(int count) {
                count_2 = count;
            }
        });
        fragments.add(mFragment1);
        fragments.add(mFragment2);
        viewPager = (ViewPager) this
                .findViewById(R.id.viewPager);
        viewPager.setAdapter(new Madpter(getSupportFragmentManager(), fragments));
        viewPager.setCurrentItem(0);
        // The listener is added after setCurrentItem(0), so the starting page does not run
        // selectedPage. The tab colours therefore start as the layout sets them.
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
        // With two fragments the limit is 1, which keeps the page next to the current one alive.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
    }

    /**
     * Index 0 highlights finishedTab and shows count_1; index 1 highlights unfinishTab and shows
     * count_2. Any other index changes nothing.
     */
    private void selectedPage(int pageIndex) {
        switch (pageIndex) {
            case 0:
                finishedTab.setTextColor(getResources().getColor(R.color.result_text));
                unfinishTab.setTextColor(getResources().getColor(R.color.black));
                mAllNum.setText(String.valueOf(count_1));
                break;
            case 1:
                finishedTab.setTextColor(getResources().getColor(R.color.black));
                unfinishTab.setTextColor(getResources().getColor(R.color.result_text));
                mAllNum.setText(String.valueOf(count_2));
                break;
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int pageIndex) {
            selectedPage(pageIndex);
        }
    }

    class Madpter extends FragmentPagerAdapter {

        ArrayList<Fragment> list;

        /**
         * Keeps the activity's own list, so getCount and getItem follow whatever that list holds.
         */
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
         * Left empty so FragmentPagerAdapter does not detach a fragment that leaves the offscreen
         * range; both pages keep their views.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }


    }
}
