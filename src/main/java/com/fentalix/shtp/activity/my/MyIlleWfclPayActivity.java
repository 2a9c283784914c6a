/*
 * Two-tab screen of the user's violation-handling orders, each tab a MyIlleWfclPayFragment in a
 * ViewPager: page 0 uses status ddzt_ywc and page 1 uses ddzt_wwc. Each fragment reports its item
 * count through InterfaceCount into count_1 or count_2. The header mAllNum shows the current
 * page's count, refreshed on tab clicks, on page selection and when a count arrives. selectedPage
 * also highlights the current tab.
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

/**
*@description  我的-违法处理
*/
public class MyIlleWfclPayActivity extends BaseActivity {

	/**
	 * Status codes handed to the fragments; page 1 uses this one, page 0 uses ddzt_ywc.
	 */
	public static String ddzt_wwc="1";//未完成
	public static String ddzt_ywc="2";//已完成

	private ArrayList<Fragment> fragments = new ArrayList<>();
	private ViewPager viewPager;
	private TextView finishedTab;
	private TextView unfinishTab;
	private Fragment mFragment1;
	private Fragment mFragment2;
	
	private TextView mNumTitle;
	private TextView mAllNum;
	/**
	 * Counts for page 0 and page 1; each stays 0 until its fragment reports.
	 */
	private int count_1=0;
	private int count_2=0;

	@Override
	public int getLayoutId() {
		return R.layout.activity_my_illegal_pay;
	}

	@Override
	public void bindView() {
		initActionById(getWindow().getDecorView());
		setToobar_title("我的违法处理");
		initViews();
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	private void initViews() {
		mNumTitle = findViewById(R.id.num_title);
		mNumTitle.setText("处理数");
		mAllNum = findViewById(R.id.all_num);
		
		finishedTab = (TextView) findViewById(R.id.finished_txt);
		finishedTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writing the header here as well keeps it current when the tapped tab is already
				// showing, since ViewPager only reports a selection when the page actually
				// changes.
				viewPager.setCurrentItem(0);
				mAllNum.setText(String.valueOf(count_1));
			}
		});
		unfinishTab = (TextView) findViewById(R.id.un_finish_txt);
		unfinishTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
				mAllNum.setText(String.valueOf(count_2));
			}
		});

		// Page 0 is built with ddzt_ywc and its count goes to count_1.
		mFragment1 = MyIlleWfclPayFragment.push(new MyIlleWfclPayFragment(),ddzt_ywc,"");
		((MyIlleWfclPayFragment)mFragment1).setInterfaceCount(new MyIlleWfclPayFragment.InterfaceCount() {
			@Override
			public void count(int count) {
				// Shown in the header only while page 0 is the current page.
				count_1=count;
				if (viewPager.getCurrentItem()==0) {
					mAllNum.setText(String.valueOf(count_1));
				}
			}
		});

		// Page 1 is built with ddzt_wwc and its count goes to count_2.
		mFragment2 = MyIlleWfclPayFragment.push(new MyIlleWfclPayFragment(),ddzt_wwc,"");
		((MyIlleWfclPayFragment)mFragment2).setInterfaceCount(new MyIlleWfclPayFragment.InterfaceCount() {
			@Override
			public void count(int count) {
				// Shown in the header only while page 1 is the current page.
				count_2=count;
				if (viewPager.getCurrentItem()==1) {
					mAllNum.setText(String.valueOf(count_2));
				}
			}
		});

		// List order fixes the page index: mFragment1 is page 0, matching count_1 and finishedTab.
		fragments.add(mFragment1);
		fragments.add(mFragment2);

		viewPager = (ViewPager) findViewById(R.id.viewPager);

		viewPager.setAdapter(new Madpter(getSupportFragmentManager(), fragments));
		// The page-change listener is added only after this call, so selectedPage does not run for
		// the initial page.
		viewPager.setCurrentItem(0);

		viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
		// With two pages the limit is 1, so both fragments stay created and report their counts
		// without being visited.
		viewPager.setOffscreenPageLimit(fragments.size()-1);
	}

	/**
	 * The current tab gets the result_text colour and the other turns black; any position other
	 * than 0 or 1 changes nothing.
	 */
	private void selectedPage(int currentItem) {
		switch (currentItem) {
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

	/**
	 * Only onPageSelected acts, and it runs on swipes as well as on setCurrentItem calls that
	 * change the page.
	 */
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


	/**
	 * Serves fragments straight from the list it is given, so the page count equals the list size,
	 * here 2.
	 */
	class Madpter extends FragmentPagerAdapter {
		ArrayList<Fragment> list;
		public Madpter(FragmentManager fm, ArrayList<Fragment> list ) {
			super(fm);
			this.list=list;
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		// Fragments are kept alive; nothing is destroyed here
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}
	}

}
