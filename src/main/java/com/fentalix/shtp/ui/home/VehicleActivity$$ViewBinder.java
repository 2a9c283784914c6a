/*
 * Binds the list view and hint text view of VehicleActivity by id from the given source, and
 * clears both fields again in unbind.
 */
package com.fentalix.shtp.ui.home;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fentalix.shtp.R;

/**
 * 机动车简要信息 我的车辆
 */
public class VehicleActivity$$ViewBinder<T extends VehicleActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description when the id is not in the source, so
        // both views must exist in the layout.
        view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
        target.listView = finder.castView(view, R.id.listView, "field 'listView'");
        view = finder.findRequiredView(source, R.id.vehicle_hint, "field 'vehicleHint'");
        target.vehicleHint = finder.castView(view, R.id.vehicle_hint, "field 'vehicleHint'");
    }

    @Override
    public void unbind(T target) {
        // Clears every field set in bind, so a field added to bind needs a matching line here.
        target.listView = null;
        target.vehicleHint = null;
    }

}
