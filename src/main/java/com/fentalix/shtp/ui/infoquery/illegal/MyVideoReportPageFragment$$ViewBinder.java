/*
 * Binds the fragment's listView field to R.id.listView, throwing if the inflated layout lacks that
 * ID, and clears the field on unbind.
 */
package com.fentalix.shtp.ui.infoquery.illegal;

import android.view.View;

import butterknife.ButterKnife;

import com.fentalix.shtp.R;
import com.fentalix.shtp.widget.MListView;

public class MyVideoReportPageFragment$$ViewBinder<T extends MyVideoReportPageFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
  }

  @Override
  public void unbind(T target) {
    target.listView = null;
  }
}
