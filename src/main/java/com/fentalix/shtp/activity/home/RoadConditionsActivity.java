/*
 * Hosts road-condition content in a single container: bindView gets the fragment manager and shows
 * RoadConditionsFragment in R.id.fl_content. showFragment hides the current fragment when a
 * different class is asked for. It reuses an instance found by its class-name tag, or creates one
 * by reflection, and records the result as current.
 */
package com.fentalix.shtp.activity.home;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.base.BaseFragment;

public class RoadConditionsActivity extends BaseActivity {

	private FragmentManager fragmentManager;
	private BaseFragment currentFragment;

	@Override
	public int getLayoutId() {
		return R.layout.activity_road_conditions;
	}

	@Override
	public void initData(Bundle bundle) {

	}

	@Override
	public void bindView() {
		initViews();
	}

	private void initViews() {
		fragmentManager = getSupportFragmentManager();
		showFragment(RoadConditionsFragment.class);
	}

	public boolean showFragment(Class<? extends BaseFragment> fragmentClass) {
		try {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if (currentFragment != null && currentFragment.getClass() != fragmentClass) {
				transaction.hide(currentFragment);
			}

			BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag(fragmentClass.getName());
			if (fragment == null) {
				fragment = fragmentClass.newInstance();
			}
			if (!fragment.isAdded()) {
				transaction.add(R.id.fl_content, fragment, fragment.getClass().getName());
				transaction.show(fragment);
			} else {
				transaction.show(fragment);
			}
			// True only when the requested fragment was already current. For example, a second
			// call with the same class returns true, while the first call returns false because
			// currentFragment starts as null.
			boolean isCurrent = currentFragment == fragment;
			currentFragment = fragment;

			transaction.setCustomAnimations(R.anim.fade_in,R.anim.fade_out,R.anim.fade_in,R.anim.fade_out);
			transaction.commit();

			return isCurrent;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
