/*
 * Connects the violation-query screen's views to PeopleLlegalQueryActivity and sends its clicks to
 * one handler. bind looks up each view by id in the source, casts it to the field's type and
 * stores it on the target. The two hint rows, the send button and the verification image also get
 * a click listener that calls mClick with the clicked view, and mClick then switches on the view's
 * id. unbind clears the same nine fields, so bind must run before any field is used.
 */
package com.fentalix.shtp.ui.infoquery.search;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fentalix.shtp.R;

public class PeopleLlegalQueryActivity$$ViewBinder<T extends PeopleLlegalQueryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, with the quoted description in its message, if the layout lacks
    // this id, so a missing view fails during bind instead of showing up later as a null field.
    view = finder.findRequiredView(source, R.id.drive_num, "field 'drive_num'");
    target.drive_num = finder.castView(view, R.id.drive_num, "field 'drive_num'");
    view = finder.findRequiredView(source, R.id.hint_drive, "field 'hint_drive' and method 'mClick'");
    target.hint_drive = finder.castView(view, R.id.hint_drive, "field 'hint_drive'");
    // The debouncing listener drops a click that arrives before a runnable posted to the view
    // re-enables clicks, so a quick double tap calls mClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.mClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.archives_num, "field 'archives_num'");
    target.archives_num = finder.castView(view, R.id.archives_num, "field 'archives_num'");
    view = finder.findRequiredView(source, R.id.hint_archives, "field 'hint_archives' and method 'mClick'");
    target.hint_archives = finder.castView(view, R.id.hint_archives, "field 'hint_archives'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.mClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.people_send_but, "field 'peopleSendBut' and method 'mClick'");
    target.peopleSendBut = finder.castView(view, R.id.people_send_but, "field 'peopleSendBut'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.mClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.err_lay, "field 'err_lay'");
    target.err_lay = finder.castView(view, R.id.err_lay, "field 'err_lay'");
    view = finder.findRequiredView(source, R.id.err, "field 'err'");
    target.err = finder.castView(view, R.id.err, "field 'err'");
    view = finder.findRequiredView(source, R.id.verification_iv, "field 'verification_iv' and method 'mClick'");
    target.verification_iv = finder.castView(view, R.id.verification_iv, "field 'verification_iv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.mClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.input_verification, "field 'input_verification'");
    target.input_verification = finder.castView(view, R.id.input_verification, "field 'input_verification'");
  }

  @Override public void unbind(T target) {
    // After this, every bound field reads as null until bind runs again, so the views can be
    // released.
    target.drive_num = null;
    target.hint_drive = null;
    target.archives_num = null;
    target.hint_archives = null;
    target.peopleSendBut = null;
    target.err_lay = null;
    target.err = null;
    target.verification_iv = null;
    target.input_verification = null;
  }
}
