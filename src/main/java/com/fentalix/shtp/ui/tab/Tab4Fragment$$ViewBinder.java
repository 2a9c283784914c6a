/*
 * Binds Tab4Fragment's mlist field to the view with id mlist when bind runs, and sets it back to
 * null on unbind.
 */
package com.fentalix.shtp.ui.tab;

import android.view.View;

import butterknife.ButterKnife;

import com.fentalix.shtp.R;

public class Tab4Fragment$$ViewBinder<T extends com.fentalix.shtp.ui.tab.Tab4Fragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView makes a layout that lacks R.id.mlist fail here rather than leave the field
   * null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mlist, "field 'mlist'");
    target.mlist = finder.castView(view, R.id.mlist, "field 'mlist'");
  }

  @Override public void unbind(T target) {
    target.mlist = null;
  }
}
