/*
 * Connects the activity's view fields to the views in its layout and releases them again. bind
 * looks up each of the eight views by resource id with findRequiredView, which fails with the
 * given field description if the view is absent, then casts it to the type of the field it fills;
 * unbind sets the same eight fields back to null.
 */
package com.fentalix.shtp.ui.infoquery.search;

import android.view.View;

import butterknife.ButterKnife;

import com.fentalix.shtp.R;

public class CarLlegalQueryActivity$$ViewBinder<T extends CarLlegalQueryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.plate_type, "field 'plate_type'");
    target.plate_type = finder.castView(view, R.id.plate_type, "field 'plate_type'");
    view = finder.findRequiredView(source, R.id.region, "field 'region'");
    target.region = finder.castView(view, R.id.region, "field 'region'");
    // The view with id province goes into the field TvProvince, and the description string names
    // that field so a failed lookup points at it.
    view = finder.findRequiredView(source, R.id.province, "field 'TvProvince'");
    target.TvProvince = finder.castView(view, R.id.province, "field 'TvProvince'");
    view = finder.findRequiredView(source, R.id.input_hint, "field 'input_hint'");
    target.input_hint = finder.castView(view, R.id.input_hint, "field 'input_hint'");
    view = finder.findRequiredView(source, R.id.province_edit, "field 'provinceEdit'");
    target.provinceEdit = finder.castView(view, R.id.province_edit, "field 'provinceEdit'");
    view = finder.findRequiredView(source, R.id.engine_num, "field 'engineNum'");
    target.engineNum = finder.castView(view, R.id.engine_num, "field 'engineNum'");
    view = finder.findRequiredView(source, R.id.verification_iv, "field 'verification_iv'");
    target.verification_iv = finder.castView(view, R.id.verification_iv, "field 'verification_iv'");
    view = finder.findRequiredView(source, R.id.input_verification, "field 'input_verification'");
    target.input_verification = finder.castView(view, R.id.input_verification, "field 'input_verification'");
  }

  /**
   * Nulling every field that bind filled keeps the activity from holding on to the views after
   * they are released.
   */
  @Override public void unbind(T target) {
    target.plate_type = null;
    target.region = null;
    target.TvProvince = null;
    target.input_hint = null;
    target.provinceEdit = null;
    target.engineNum = null;
    target.verification_iv = null;
    target.input_verification = null;
  }
}
