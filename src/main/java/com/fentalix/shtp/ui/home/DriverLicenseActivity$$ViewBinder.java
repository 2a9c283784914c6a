/*
 * Binds DriverLicenseActivity's eight annotated view fields to views found in source, and clears
 * them again. bind looks up each id with findRequiredView, which throws if the view is missing. It
 * then casts the view to the field's type with castView and assigns it to the target. The quoted
 * text passed along names the field, for use in the error message. unbind nulls the same eight
 * fields so the activity stops referring to those views, but it leaves the click listener in
 * place.
 */
package com.fentalix.shtp.ui.home;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fentalix.shtp.R;

public class DriverLicenseActivity$$ViewBinder<T extends DriverLicenseActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.circleProgressbar, "field 'circleProgressbar'");
    target.circleProgressbar = finder.castView(view, R.id.circleProgressbar, "field 'circleProgressbar'");
    // This view is both stored in a field and given a listener, so the lookup message names the
    // field and onClick.
    view = finder.findRequiredView(source, R.id.drver_code_txt, "field 'drverCodeTxt' and method 'onClick'");
    target.drverCodeTxt = finder.castView(view, R.id.drver_code_txt, "field 'drverCodeTxt'");
    // The debouncing listener ignores further clicks until the current one has been processed, so
    // a double tap does not start LlegalResultActivity twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick();
        }
      });
    view = finder.findRequiredView(source, R.id.driver_type_img, "field 'driverTypeImg'");
    target.driverTypeImg = finder.castView(view, R.id.driver_type_img, "field 'driverTypeImg'");
    view = finder.findRequiredView(source, R.id.driver_time1_txt, "field 'driverTime1Txt'");
    target.driverTime1Txt = finder.castView(view, R.id.driver_time1_txt, "field 'driverTime1Txt'");
    view = finder.findRequiredView(source, R.id.driver_zt_txt, "field 'driver_zt_txt'");
    target.driver_zt_txt = finder.castView(view, R.id.driver_zt_txt, "field 'driver_zt_txt'");
    view = finder.findRequiredView(source, R.id.driver_time3_txt, "field 'driverTime3Txt'");
    target.driverTime3Txt = finder.castView(view, R.id.driver_time3_txt, "field 'driverTime3Txt'");
    view = finder.findRequiredView(source, R.id.driver_layout, "field 'driverLayout'");
    target.driverLayout = finder.castView(view, R.id.driver_layout, "field 'driverLayout'");
    view = finder.findRequiredView(source, R.id.empty_txt, "field 'empty_txt'");
    target.empty_txt = finder.castView(view, R.id.empty_txt, "field 'empty_txt'");
  }

  @Override public void unbind(T target) {
    target.circleProgressbar = null;
    target.drverCodeTxt = null;
    target.driverTypeImg = null;
    target.driverTime1Txt = null;
    target.driver_zt_txt = null;
    target.driverTime3Txt = null;
    target.driverLayout = null;
    target.empty_txt = null;
  }
}
