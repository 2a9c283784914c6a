/*
 * Wires the report screen's views into an activity instance and routes its taps back to it. bind
 * looks up each required view by layout id in source, casts it into the matching target field, and
 * for seven ids attaches a click listener that forwards the tapped view to target.onClick, where
 * the activity switches on the id. unbind clears the eleven view fields that bind filled, so the
 * activity stops holding the views; the listeners stay on the views. bind must run before the
 * activity reads any of these fields.
 */
package com.fentalix.shtp.ui.infoquery.illegal;

import android.view.View;

import butterknife.ButterKnife;

import com.fentalix.shtp.R;

public class LlegalVideoReportActivity$$ViewBinder<T extends LlegalVideoReportActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup fails at once if the id is absent from the layout or the cast does not fit the
   * field type, and the quoted description names the field or method in that failure message. A
   * broken layout therefore surfaces here and not later as a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.address_edt, "field 'address_edt'");
    target.address_edt = finder.castView(view, R.id.address_edt, "field 'address_edt'");
    view = finder.findRequiredView(source, R.id.province, "field 'TvProvince'");
    target.TvProvince = finder.castView(view, R.id.province, "field 'TvProvince'");
    view = finder.findRequiredView(source, R.id.video_play_iv, "field 'mVideoPlayImg'");
    target.mVideoPlayImg = finder.castView(view, R.id.video_play_iv, "field 'mVideoPlayImg'");
    view = finder.findRequiredView(source, R.id.video_confirm_bt, "field 'videoConfirmBt' and method 'onClick'");
    target.videoConfirmBt = finder.castView(view, R.id.video_confirm_bt, "field 'videoConfirmBt'");
    // The debouncing listener swallows rapid repeat taps, so a double tap on confirm or save
    // reaches onClick once. Every listener in this method forwards to the same target.onClick.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.temporary_bt, "field 'temporaryBt' and method 'onClick'");
    target.temporaryBt = finder.castView(view, R.id.temporary_bt, "field 'temporaryBt'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.wfsj_edt, "field 'wfsj_edt'");
    target.wfsj_edt = finder.castView(view, R.id.wfsj_edt, "field 'wfsj_edt'");
    view = finder.findRequiredView(source, R.id.province_edit, "field 'province_edit'");
    target.province_edit = finder.castView(view, R.id.province_edit, "field 'province_edit'");
    view = finder.findRequiredView(source, R.id.mSpinner, "field 'mSpinner'");
    target.mSpinner = finder.castView(view, R.id.mSpinner, "field 'mSpinner'");
    view = finder.findRequiredView(source, R.id.blue, "field 'blue' and method 'onClick'");
    target.blue = finder.castView(view, R.id.blue, "field 'blue'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.yellow, "field 'yellow' and method 'onClick'");
    target.yellow = finder.castView(view, R.id.yellow, "field 'yellow'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.other, "field 'other' and method 'onClick'");
    target.other = finder.castView(view, R.id.other, "field 'other'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // shot_bt and region have no field on the activity, so their views are looked up only to
    // attach the listener.
    view = finder.findRequiredView(source, R.id.shot_bt, "method 'onClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.region, "method 'onClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Nulls the fields set in bind, in the same order. shot_bt and region need no entry because bind
   * stored no field for them.
   */
  @Override public void unbind(T target) {
    target.address_edt = null;
    target.TvProvince = null;
    target.mVideoPlayImg = null;
    target.videoConfirmBt = null;
    target.temporaryBt = null;
    target.wfsj_edt = null;
    target.province_edit = null;
    target.mSpinner = null;
    target.blue = null;
    target.yellow = null;
    target.other = null;
  }
}
