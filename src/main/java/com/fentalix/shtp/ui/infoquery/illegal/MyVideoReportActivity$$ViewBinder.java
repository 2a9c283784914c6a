/*
 * Binds the video-report screen's seven views to the activity's fields by resource ID and sends
 * clicks on the two tab labels to the activity's onClick; unbind clears the same fields.
 */
package com.fentalix.shtp.ui.infoquery.illegal;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fentalix.shtp.R;

public class MyVideoReportActivity$$ViewBinder<T extends com.fentalix.shtp.ui.infoquery.illegal.MyVideoReportActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the layout lacks this ID, so every view listed here must exist in
    // the activity's layout before bind runs.
    view = finder.findRequiredView(source, R.id.report_all, "field 'report_all' and method 'onClick'");
    target.report_all = finder.castView(view, R.id.report_all, "field 'report_all'");
    // DebouncingOnClickListener ignores a click that follows another before the main thread has
    // re-enabled it, so a rapid double tap on a tab label produces one onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.upload_un, "field 'upload_un' and method 'onClick'");
    target.upload_un = finder.castView(view, R.id.upload_un, "field 'upload_un'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The four count labels and the pager are bound without listeners; the activity writes to some
    // of them and moves the pager itself.
    view = finder.findRequiredView(source, R.id.report_all_num, "field 'report_all_num'");
    target.report_all_num = finder.castView(view, R.id.report_all_num, "field 'report_all_num'");
    view = finder.findRequiredView(source, R.id.examine_ok_num, "field 'examine_ok_num'");
    target.examine_ok_num = finder.castView(view, R.id.examine_ok_num, "field 'examine_ok_num'");
    view = finder.findRequiredView(source, R.id.use_un_num, "field 'use_un_num'");
    target.use_un_num = finder.castView(view, R.id.use_un_num, "field 'use_un_num'");
    view = finder.findRequiredView(source, R.id.upload_un_num, "field 'upload_un_num'");
    target.upload_un_num = finder.castView(view, R.id.upload_un_num, "field 'upload_un_num'");
    view = finder.findRequiredView(source, R.id.info_pager, "field 'info_pager'");
    target.info_pager = finder.castView(view, R.id.info_pager, "field 'info_pager'");
  }

  @Override
  public void unbind(T target) {
    // After unbind, any access to these fields from the activity sees null.
    target.report_all = null;
    target.upload_un = null;
    target.report_all_num = null;
    target.examine_ok_num = null;
    target.use_un_num = null;
    target.upload_un_num = null;
    target.info_pager = null;
  }
}
