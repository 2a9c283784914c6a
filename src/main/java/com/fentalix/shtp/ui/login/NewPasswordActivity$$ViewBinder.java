/*
 * Connects the password-reset screen's views to NewPasswordActivity fields and sends taps on the
 * confirm and send-code buttons to its onClick with the clicked view. Each lookup throws during
 * bind if the id is missing from the layout. unbind clears all six fields.
 */
package com.fentalix.shtp.ui.login;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fentalix.shtp.R;

public class NewPasswordActivity$$ViewBinder<T extends NewPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.new_confirm_bt, "field 'new_confirm_bt' and method 'onClick'");
    target.new_confirm_bt = finder.castView(view, R.id.new_confirm_bt, "field 'new_confirm_bt'");
    // Both listeners debounce, so a second tap that arrives before clicks are re-enabled is
    // dropped and onClick runs only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.repeat_code, "field 'repeat_code'");
    target.repeat_code = finder.castView(view, R.id.repeat_code, "field 'repeat_code'");
    view = finder.findRequiredView(source, R.id.new_code, "field 'new_code'");
    target.new_code = finder.castView(view, R.id.new_code, "field 'new_code'");
    view = finder.findRequiredView(source, R.id.phoneEdt, "field 'phoneEdt'");
    target.phoneEdt = finder.castView(view, R.id.phoneEdt, "field 'phoneEdt'");
    view = finder.findRequiredView(source, R.id.code_edt, "field 'code_edt'");
    target.code_edt = finder.castView(view, R.id.code_edt, "field 'code_edt'");
    view = finder.findRequiredView(source, R.id.sendCodesBut, "field 'sendCodesBut' and method 'onClick'");
    target.sendCodesBut = finder.castView(view, R.id.sendCodesBut, "field 'sendCodesBut'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Until bind runs again, every field here reads as null.
   */
  @Override public void unbind(T target) {
    target.new_confirm_bt = null;
    target.repeat_code = null;
    target.new_code = null;
    target.phoneEdt = null;
    target.code_edt = null;
    target.sendCodesBut = null;
  }
}
