/*
 * Hosts two MyIllegalPayFragment pages in a ViewPager, and the two tab labels select them. Page 0
 * lists orders in state ddzt_ywc and page 1 lists orders in state ddzt_wwc. Each fragment reports
 * its order count through InterfaceCount, and the activity keeps the latest count for each page in
 * count_1 and count_2. The count for the current page is shown in mAllNum, whether the page
 * changes by a swipe through onPageSelected or by a tab tap.
 */
package com.fentalix.shtp.activity.my;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;

import java.util.ArrayList;

public class MyIllegalPayActivity extends BaseActivity {
    /**
     * State values passed to the two fragments. The fragment shows a pay button only for ddzt_wwc.
     */
    public static String ddzt_wwc = "1";
    public static String ddzt_ywc = "2";

    private TextView mNumTitle;     //"缴款数"
    private TextView mAllNum;       //当前页的缴款数
    private TextView finishedTab, unfinishTab;
    private Fragment mFragment1, mFragment2;
    private ViewPager viewPager;

    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Latest counts for page 0 and page 1. Each shows 0 until that fragment's first reply.
     */
    private int count_1 = 0;
    private int count_2 = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_illegal_pay;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        setToobar_title("我的缴款");
        initViews();
    }

    private void initViews() {
        mNumTitle = findViewById(R.id.num_title);
        mNumTitle.setText("缴款数");
        mAllNum = findViewById(R.id.all_num);
        finishedTab = (TextView) findViewById(R.id.finished_txt);
        // Tapping a tab moves the pager and writes that page's count straight into the header.
        finishedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(0);
                mAllNum.setText(String.valueOf(count_1));

            }
        });
        unfinishTab = (TextView) findViewById(R.id.un_finish_txt);
        unfinishTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
                mAllNum.setText(String.valueOf(count_2));
            }
        });
        mFragment1 = MyIllegalPayFragment.push(new MyIllegalPayFragment(), ddzt_ywc, "");
        ((MyIllegalPayFragment) mFragment1).setInterfaceCount(new MyIllegalPayFragment.InterfaceCount() {
            @Override
            public void count(int count) {
                // Each count updates the header only while its page is in view. Otherwise it is
                // only stored, and it is shown when that tab is selected.
                count_1 = count;
                // viewPager is assigned only later in initViews. A count seen while it is still
                // null is shown for page 0, the page selected first, while page 1's callback only
                // stores its count.
                if (viewPager == null || viewPager.getCurrentItem() == 0) {
                    mAllNum.setText(String.valueOf(count_1));
                }
            }
        });
        mFragment2 = MyIllegalPayFragment.push(new MyIllegalPayFragment(), ddzt_wwc, "");
        ((MyIllegalPayFragment) mFragment2).setInterfaceCount(new MyIllegalPayFragment.InterfaceCount() {
            @Override
            public void count(int count) {
                count_2 = count;
                if (viewPager != null && viewPager.getCurrentItem() == 1) {
                    mAllNum.setText(String.valueOf(count_2));
                }
            }
        });
        fragments.add(mFragment1);
        fragments.add(mFragment2);
        // The pager is created after both listeners are set, which is why the listeners check it
        // for null.
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new Madpter(getSupportFragmentManager(), fragments));
        // The page listener is added after this call, so selectedPage does not run for the initial
        // page.
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
        // With two fragments the limit is 1, so the page not in view is kept by the pager instead
        // of being destroyed.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
    }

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
     * Colors the selected tab result_text and the other one black, then shows that page's stored
     * count. Any other index changes nothing.
     */
    private void selectedPage(int page) {
        switch (page) {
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
            default:
                break;
        }
    }

    /**
     * Serves the fragments from the given list by position. destroyItem does nothing, so fragments
     * are never detached when their pages leave the pager.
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

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

}
