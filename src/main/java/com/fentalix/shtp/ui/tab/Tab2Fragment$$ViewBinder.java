/*
 * Wires the views of Tab2Fragment. info_pager and the eight tab labels tv_tab_1 to tv_tab_8 are
 * looked up in the source, cast and stored on the fragment. Each label also gets a click listener
 * that forwards to the fragment's onClick. unbind sets all nine fields back to null.
 */
package com.fentalix.shtp.ui.tab;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fentalix.shtp.R;

public class Tab2Fragment$$ViewBinder<T extends com.fentalix.shtp.ui.tab.Tab2Fragment> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails with an error naming the field when the id is absent from the
		// layout, so every listed id must exist in the inflated view.
		view = finder.findRequiredView(source, R.id.info_pager, "field 'info_pager'");
		target.info_pager = finder.castView(view, R.id.info_pager, "field 'info_pager'");
		view = finder.findRequiredView(source, R.id.tv_tab_1, "field 'tv_tab_1' and method 'onClick'");
		target.tv_tab_1 = finder.castView(view, R.id.tv_tab_1, "field 'tv_tab_1'");
		// DebouncingOnClickListener drops a click that arrives before the previous one's posted
		// re-enable step has run, then calls doClick. doClick hands the view to target.onClick,
		// which switches on the view id to pick the page.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		// Each later label follows the same pattern; only the id and the field differ.
		view = finder.findRequiredView(source, R.id.tv_tab_2, "field 'tv_tab_2' and method 'onClick'");
		target.tv_tab_2 = finder.castView(view, R.id.tv_tab_2, "field 'tv_tab_2'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.tv_tab_3, "field 'tv_tab_3' and method 'onClick'");
		target.tv_tab_3 = finder.castView(view, R.id.tv_tab_3, "field 'tv_tab_3'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.tv_tab_4, "field 'tv_tab_4' and method 'onClick'");
		target.tv_tab_4 = finder.castView(view, R.id.tv_tab_4, "field 'tv_tab_4'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.tv_tab_5, "field 'tv_tab_5' and method 'onClick'");
		target.tv_tab_5 = finder.castView(view, R.id.tv_tab_5, "field 'tv_tab_5'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.tv_tab_6, "field 'tv_tab_6' and method 'onClick'");
		target.tv_tab_6 = finder.castView(view, R.id.tv_tab_6, "field 'tv_tab_6'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.tv_tab_7, "field 'tv_tab_7' and method 'onClick'");
		target.tv_tab_7 = finder.castView(view, R.id.tv_tab_7, "field 'tv_tab_7'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.tv_tab_8, "field 'tv_tab_8' and method 'onClick'");
		target.tv_tab_8 = finder.castView(view, R.id.tv_tab_8, "field 'tv_tab_8'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onClick(p0);
			}
		});
	}

	/**
	 * Clearing the fields stops the fragment from holding views of a layout that is being torn
	 * down; any use of them after this meets null.
	 */
	@Override public void unbind(T target) {
		target.info_pager = null;
		target.tv_tab_1 = null;
		target.tv_tab_2 = null;
		target.tv_tab_3 = null;
		target.tv_tab_4 = null;
		target.tv_tab_5 = null;
		target.tv_tab_6 = null;
		target.tv_tab_7 = null;
		target.tv_tab_8 = null;
	}
}
