/*
 * Binds MyVideoNotUpdateFragment's listView and on_date fields by id in bind and clears both in
 * unbind; each lookup fails if its id is missing from the layout, and no click listeners are
 * attached.
 */
package com.fentalix.shtp.ui.infoquery.illegal;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fentalix.shtp.R;
import com.fentalix.shtp.widget.XlistView;

public class MyVideoNotUpdateFragment$$ViewBinder<T extends MyVideoNotUpdateFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.on_date, "field 'on_date'");
    target.on_date = finder.castView(view, R.id.on_date, "field 'on_date'");
  }

  @Override
  public void unbind(T target) {
    target.listView = null;
    target.on_date = null;
  }
}
