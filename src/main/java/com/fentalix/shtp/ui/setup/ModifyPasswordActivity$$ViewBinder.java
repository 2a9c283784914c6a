/*
 * Binds the three password inputs and the confirm button of ModifyPasswordActivity to its fields,
 * and sends the button's clicks to the activity's onClick. On unbind it nulls all four fields, so
 * the activity stops holding the views.
 */
package com.fentalix.shtp.ui.setup;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fentalix.shtp.R;

public class ModifyPasswordActivity$$ViewBinder<T extends ModifyPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.old_password, "field 'old_password'");
    target.old_password = (EditText) finder.castView(view, R.id.old_password, "field 'old_password'");
    view = (View) finder.findRequiredView(source, R.id.new_passwrod, "field 'new_passwrod'");
    target.new_passwrod = (EditText) finder.castView(view, R.id.new_passwrod, "field 'new_passwrod'");
    view = (View) finder.findRequiredView(source, R.id.confirm_passwrod, "field 'confirm_passwrod'");
    target.confirm_passwrod = (EditText) finder.castView(view, R.id.confirm_passwrod, "field 'confirm_passwrod'");
    // The description names both the field and the onClick method, so a missing button id reports
    // both bindings together.
    view = (View) finder.findRequiredView(source, R.id.modify_confirm_bt, "field 'modify_confirm_bt' and method 'onClick'");
    target.modify_confirm_bt = (Button) finder.castView(view, R.id.modify_confirm_bt, "field 'modify_confirm_bt'");
    // DebouncingOnClickListener ignores rapid repeat taps and then forwards p0, so onClick can
    // switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    // Cleared in the same set that bind filled; a later bind fills them again.
    target.old_password = null;
    target.new_passwrod = null;
    target.confirm_passwrod = null;
    target.modify_confirm_bt = null;
  }
}
