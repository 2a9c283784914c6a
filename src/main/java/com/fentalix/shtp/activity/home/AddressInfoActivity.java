/*
 * Shows the 常用地址信息 screen: bindView sets up the toolbar with that title, and initData adds one
 * AddressInfoFragment into address_info_content on a fresh start only, handing it the type code
 * "11" through BaseFragment.push.
 */
package com.fentalix.shtp.activity.home;

import android.os.Bundle;

import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.base.BaseFragment;

/**
 * 常用地址信息：承载 AddressInfoFragment，网点类型 dmsm 为 "11"
 */
public class AddressInfoActivity extends BaseActivity {

	/**
	 * AddressInfoFragment 以 key_bundle_flags 作为查询的 dmsm
	 */
	private static final String DMSM_ADDRESS_INFO = "11";

	@Override
	public int getLayoutId() {
		return R.layout.activity_address_info;
	}

	@Override
	public void bindView() {
		initActionById(getWindow().getDecorView());
		setToobar_title("常用地址信息");
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// 重建时 FragmentManager 已恢复原来的 fragment
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.address_info_content, BaseFragment.push(new AddressInfoFragment(), DMSM_ADDRESS_INFO, ""))
					.commit();
		}
	}
}
