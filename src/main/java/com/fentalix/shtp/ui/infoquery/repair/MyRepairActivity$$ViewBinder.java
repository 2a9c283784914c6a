/*
 * Wires a MyRepairActivity to the views of its layout. bind looks up each required view by id
 * through the Finder, casts it to the field's type and stores it on the target. It also gives the
 * three tab views a click listener that forwards to the target's onClick. unbind nulls the same
 * seven fields, so bind must run before those fields are used.
 */
package com.fentalix.shtp.ui.infoquery.repair;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fentalix.shtp.R;

public class MyRepairActivity$$ViewBinder<T extends MyRepairActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.info_pager, "field 'info_pager'");
    target.info_pager = (ViewPager) finder.castView(view, R.id.info_pager, "field 'info_pager'");
    // One lookup serves both the field and the click handler, which is why the description names
    // both.
    view = finder.findRequiredView(source, R.id.repair_all, "field 'repair_all' and method 'onClick'");
    target.repair_all = (TextView) finder.castView(view, R.id.repair_all, "field 'repair_all'");
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled and passes the rest to doClick, so a rapid double tap switches the page once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.repair_over, "field 'repair_over' and method 'onClick'");
    target.repair_over = (TextView) finder.castView(view, R.id.repair_over, "field 'repair_over'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.repair_un, "field 'repair_un' and method 'onClick'");
    target.repair_un = (TextView) finder.castView(view, R.id.repair_un, "field 'repair_un'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.repair_num_tv, "field 'repair_num_tv'");
    target.repair_num_tv = (TextView) finder.castView(view, R.id.repair_num_tv, "field 'repair_num_tv'");
    view = finder.findRequiredView(source, R.id.repair_ok_num_tv, "field 'repair_ok_num_tv'");
    target.repair_ok_num_tv = (TextView) finder.castView(view, R.id.repair_ok_num_tv, "field 'repair_ok_num_tv'");
    view = finder.findRequiredView(source, R.id.repair_un_num_tv, "field 'repair_un_num_tv'");
    target.repair_un_num_tv = (TextView) finder.castView(view, R.id.repair_un_num_tv, "field 'repair_un_num_tv'");
  }

  /**
   * Clears every field that bind sets, so the activity no longer holds references to the views.
   */
  @Override public void unbind(T target) {
    target.info_pager = null;
    target.repair_all = null;
    target.repair_over = null;
    target.repair_un = null;
    target.repair_num_tv = null;
    target.repair_ok_num_tv = null;
    target.repair_un_num_tv = null;
  }
}
