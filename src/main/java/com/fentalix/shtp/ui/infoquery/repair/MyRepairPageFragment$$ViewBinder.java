/*
 * Binds MyRepairPageFragment's list view and its on_date text view: bind finds each by id in the
 * source, casts it to the field's type and assigns it, and unbind nulls both fields again. No
 * click listeners are attached.
 */
package com.fentalix.shtp.ui.infoquery.repair;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fentalix.shtp.R;
import com.fentalix.shtp.widget.XlistView;

public class MyRepairPageFragment$$ViewBinder<T extends MyRepairPageFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (XlistView) finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.on_date, "field 'on_date'");
    target.on_date = (TextView) finder.castView(view, R.id.on_date, "field 'on_date'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
    target.on_date = null;
  }
}
