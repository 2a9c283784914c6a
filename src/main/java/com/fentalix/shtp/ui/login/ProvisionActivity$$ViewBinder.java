/*
 * Wires the content_txt view from a bound layout into ProvisionActivity.contentTxt, and nulls that
 * field again on unbind.
 */
package com.fentalix.shtp.ui.login;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fentalix.shtp.R;

public class ProvisionActivity$$ViewBinder<T extends ProvisionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Bind fails, reporting the quoted field name, if content_txt is missing from the source.
    view = (View) finder.findRequiredView(source, R.id.content_txt, "field 'contentTxt'");
    target.contentTxt = (TextView) finder.castView(view, R.id.content_txt, "field 'contentTxt'");
  }

  @Override public void unbind(T target) {
    target.contentTxt = null;
  }
}
