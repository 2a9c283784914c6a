/*
 * Binds MyRepairActivity2's list and total-count views: bind looks each one up by id through the
 * Finder, casts it and stores it on the target, and unbind sets both fields back to null.
 */
package com.fentalix.shtp.ui.infoquery.repair;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fentalix.shtp.R;
import com.fentalix.shtp.widget.MListView;

public class MyRepairActivity2$$ViewBinder<T extends MyRepairActivity2> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mlist, "field 'mlist'");
    target.mlist = (MListView) finder.castView(view, R.id.mlist, "field 'mlist'");
    view = finder.findRequiredView(source, R.id.repairt_all_num, "field 'repairt_all_num'");
    target.repairt_all_num = (TextView) finder.castView(view, R.id.repairt_all_num, "field 'repairt_all_num'");
  }

  @Override public void unbind(T target) {
    target.mlist = null;
    target.repairt_all_num = null;
  }
}
