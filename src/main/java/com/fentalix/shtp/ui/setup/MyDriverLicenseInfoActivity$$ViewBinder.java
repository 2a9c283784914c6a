/*
 * Connects the activity's view fields to the inflated layout. bind looks up each of seven required
 * ids in source through the finder, casts each view to its field's type and stores it on the
 * target. unbind clears the same fields so the target no longer holds the views. bind must run
 * after the layout exists and before any of these fields is used.
 */
package com.fentalix.shtp.ui.setup;

import android.view.View;

import butterknife.ButterKnife;

import com.fentalix.shtp.R;

public class MyDriverLicenseInfoActivity$$ViewBinder<T extends MyDriverLicenseInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView reports the quoted field name when the id is absent, so every id listed
    // here must exist in the bound layout.
    view = finder.findRequiredView(source, R.id.circleProgressbar, "field 'circleProgressbar'");
    target.circleProgressbar = finder.castView(view, R.id.circleProgressbar, "field 'circleProgressbar'");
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

  /**
   * Clears exactly the fields bind assigned; drverCodeTxt is not among them because the activity
   * looks that view up itself.
   */
  @Override public void unbind(T target) {
    target.circleProgressbar = null;
    target.driverTypeImg = null;
    target.driverTime1Txt = null;
    target.driver_zt_txt = null;
    target.driverTime3Txt = null;
    target.driverLayout = null;
    target.empty_txt = null;
  }
}
