/*
 * Shows two OrderFragment pages in a ViewPager under two tab labels, with one shared number view
 * for the selected page's count. Each fragment reports its count through InterfaceCount, which
 * stores it in count_1 or count_2. Tapping a tab switches the page and rewrites the number. A page
 * change recolors the tabs through selectedPage.
 */
package com.fentalix.shtp.ui.setup;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.fentalix.shtp.R;
import com.fentalix.shtp.ui.UiBaseActivity;

import java.util.ArrayList;

public class MyOrderformActivity extends UiBaseActivity {

	@Bind(R.id.report_all)
	TextView report_all;// 全部
	@Bind(R.id.upload_un)
	TextView upload_un;// 未提交
	@Bind(R.id.report_all_num)
	TextView report_all_num;
	@Bind(R.id.examine_ok_num)
	TextView examine_ok_num;// 审核通过
	@Bind(R.id.use_un_num)
	TextView use_un_num;
	@Bind(R.id.upload_un_num)
	TextView upload_un_num;// 未提交数字
	@Bind(R.id.info_pager)
	ViewPager info_pager;
	private Fragment mFragment1, mFragment2;
	public static String ddzt_1 = "1";
	public static String ddzt_2 = "2";
	/**
	 * Last count reported by page 0 and by page 1. Both start at 0, which is what shows until a
	 * fragment reports.
	 */
	private int count_1 = 0;
	private int count_2 = 0;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void setContentView() {
		super.setContentView(R.layout.activity_my_order);
	}

	@Override
	protected void onAfterCreate(Bundle savedInstanceState) {
		super.onAfterCreate(savedInstanceState);
		initviews();
	}

	private void initviews() {
		initActionById(getWindow().getDecorView());
		setToobar_title("我的缴款");

		// Page 0 loads status ddzt_2 and page 1 loads ddzt_1, the reverse of the constant names.
		// Each page's count updates the shared number at once, but only while that page is selected.
		mFragment1 = OrderFragment.push(new OrderFragment(), ddzt_2,
				"");
		((OrderFragment) mFragment1)
				.setInterfaceCount(new OrderFragment.InterfaceCount() {
					@Override
					public void count(int count) {
						// Stored even while page 1 is showing, so switching back to page 0 shows
						// it without a reload.
						count_1 = count;
						if (info_pager.getCurrentItem() == 0) {
							report_all_num.setText(String.valueOf(count_1));
						}
					}
				});
		mFragment2 = OrderFragment.push(new OrderFragment(), ddzt_1,
				"");
		((OrderFragment) mFragment2)
				.setInterfaceCount(new OrderFragment.InterfaceCount() {
					@Override
					public void count(int count) {
						// Shown in the header only while page 1 is the current page.
						count_2 = count;
						if (info_pager.getCurrentItem() == 1) {
							report_all_num.setText(String.valueOf(count_2));
						}
					}
				});
		fragments.add(mFragment1);
		fragments.add(mFragment2);
		info_pager.setAdapter(new Madpter(getSupportFragmentManager(),
				fragments));
		// The listener is added only after this call, so selectedPage does not run for the first
		// page, and the tab colors start as the layout sets them.
		info_pager.setCurrentItem(0);
		info_pager.addOnPageChangeListener(new MyOnPageChangeListener());
		// With two fragments this sets a limit of 1, which keeps the other page loaded.
		info_pager.setOffscreenPageLimit(fragments.size() - 1);
	}

	@Override
	@OnClick({ R.id.report_all, R.id.upload_un })
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.report_all:
			info_pager.setCurrentItem(0);
			// The number is also set directly here, because setCurrentItem fires onPageSelected
			// only when the page actually changes; tapping the current tab still refreshes the
			// number.
			report_all_num.setText(String.valueOf(count_1));
			break;
		case R.id.upload_un:
			info_pager.setCurrentItem(1);
			report_all_num.setText(String.valueOf(count_2));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Colors the tab for position with result_text and the other tab black, then shows that page's
	 * stored count; any other position does nothing.
	 */
	private void selectedPage(int position) {
		switch (position) {
		case 0:
			report_all.setTextColor(getResources().getColor(R.color.result_text));
			upload_un.setTextColor(getResources().getColor(R.color.black));
			report_all_num.setText(String.valueOf(count_1));
			break;
		case 1:
			report_all.setTextColor(getResources().getColor(R.color.black));
			upload_un.setTextColor(getResources().getColor(R.color.result_text));
			report_all_num.setText(String.valueOf(count_2));
			break;
		default:
			break;
		}
	}

	/**
	 * Serves the fixed list built in initviews; getItem returns those same instances rather than
	 * creating new ones.
	 */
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

		// Pages are kept alive instead of being destroyed
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Called after a swipe, or after a setCurrentItem that changes the page; the two scroll
		 * callbacks are left empty.
		 */
		@Override
		public void onPageSelected(int position) {
			selectedPage(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

}
