/*
 * Binds MyOrderformActivity's two tab labels, its four count text views and its ViewPager from the
 * layout. Both tab labels also get a debounced listener that forwards the clicked view to the
 * activity's onClick, which tells the tabs apart by id. unbind nulls all seven fields.
 */
package com.fentalix.shtp.ui.setup;

import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fentalix.shtp.R;

public class MyOrderformActivity$$ViewBinder<T extends MyOrderformActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names both the field and onClick, so a missing report_all id reports both
    // bindings at once.
    view = (View) finder.findRequiredView(source, R.id.report_all, "field 'report_all' and method 'onClick'");
    target.report_all = (TextView) finder.castView(view, R.id.report_all, "field 'report_all'");
    // Each tab gets its own DebouncingOnClickListener, and rapid repeat taps are dropped before
    // the call reaches onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    // Same field-plus-method binding as report_all, for the second tab.
    view = (View) finder.findRequiredView(source, R.id.upload_un, "field 'upload_un' and method 'onClick'");
    target.upload_un = (TextView) finder.castView(view, R.id.upload_un, "field 'upload_un'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    // The four number views and the pager get field bindings only, with no listeners.
    view = (View) finder.findRequiredView(source, R.id.report_all_num, "field 'report_all_num'");
    target.report_all_num = (TextView) finder.castView(view, R.id.report_all_num, "field 'report_all_num'");
    view = (View) finder.findRequiredView(source, R.id.examine_ok_num, "field 'examine_ok_num'");
    target.examine_ok_num = (TextView) finder.castView(view, R.id.examine_ok_num, "field 'examine_ok_num'");
    view = (View) finder.findRequiredView(source, R.id.use_un_num, "field 'use_un_num'");
    target.use_un_num = (TextView) finder.castView(view, R.id.use_un_num, "field 'use_un_num'");
    view = (View) finder.findRequiredView(source, R.id.upload_un_num, "field 'upload_un_num'");
    target.upload_un_num = (TextView) finder.castView(view, R.id.upload_un_num, "field 'upload_un_num'");
    view = (View) finder.findRequiredView(source, R.id.info_pager, "field 'info_pager'");
    target.info_pager = (ViewPager) finder.castView(view, R.id.info_pager, "field 'info_pager'");
  }

  /**
   * Clears every field bound above, so the activity no longer references the views.
   */
  @Override public void unbind(T target) {
    target.report_all = null;
    target.upload_un = null;
    target.report_all_num = null;
    target.examine_ok_num = null;
    target.use_un_num = null;
    target.upload_un_num = null;
    target.info_pager = null;
  }
}
