/*
 * Binds the about_version text view into MyAboutActivity.about_version when the layout is bound,
 * and clears the field on unbind so the view is not retained.
 */
package com.fentalix.shtp.ui.setup;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fentalix.shtp.R;

public class MyAboutActivity$$ViewBinder<T extends MyAboutActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.about_version, "field 'about_version'");
    target.about_version = (TextView) finder.castView(view, R.id.about_version, "field 'about_version'");
  }

  @Override public void unbind(T target) {
    target.about_version = null;
  }
}
