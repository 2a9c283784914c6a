/*
 * Binds the views of the traffic-light repair screen to the activity's fields and routes their
 * clicks to its single click handler. bind() looks up each view by id, stores it in the matching
 * target field where there is one, and attaches a click listener that forwards to onnClick, which
 * then switches on the view id. unbind() later clears the stored fields. bind() must run before
 * the activity touches any of these fields.
 */
package com.fentalix.shtp.ui.infoquery.repair;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fentalix.shtp.R;

public class TrafficLightsRepairActivity$$ViewBinder<T extends com.fentalix.shtp.ui.infoquery.repair.TrafficLightsRepairActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails at bind time if the layout lacks this id; the quoted text names the
    // field and method only so that failure message points at what needs the view.
    view = finder.findRequiredView(source, R.id.up_picture, "field 'up_picture' and method 'onnClick'");
    target.up_picture = finder.castView(view, R.id.up_picture, "field 'up_picture'");
    // ButterKnife's debouncing listener drops a click that arrives while an earlier one is still
    // pending, so a rapid double tap reaches onnClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onnClick(p0);
      }
    });
    // These views are stored in fields but get no listener; the activity only reads or recolours
    // them.
    view = finder.findRequiredView(source, R.id.tv_vehicle, "field 'tv_vehicle'");
    target.tv_vehicle = finder.castView(view, R.id.tv_vehicle, "field 'tv_vehicle'");
    view = finder.findRequiredView(source, R.id.tv_no_motor, "field 'tv_no_motor'");
    target.tv_no_motor = finder.castView(view, R.id.tv_no_motor, "field 'tv_no_motor'");
    view = finder.findRequiredView(source, R.id.tv_pedestrian, "field 'tv_pedestrian'");
    target.tv_pedestrian = finder.castView(view, R.id.tv_pedestrian, "field 'tv_pedestrian'");
    view = finder.findRequiredView(source, R.id.tv_direction, "field 'tv_direction'");
    target.tv_direction = finder.castView(view, R.id.tv_direction, "field 'tv_direction'");
    view = finder.findRequiredView(source, R.id.phenomena, "field 'phenomena'");
    target.phenomena = finder.castView(view, R.id.phenomena, "field 'phenomena'");
    view = finder.findRequiredView(source, R.id.east, "field 'east' and method 'onnClick'");
    target.east = finder.castView(view, R.id.east, "field 'east'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.south, "field 'south' and method 'onnClick'");
    target.south = finder.castView(view, R.id.south, "field 'south'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.west, "field 'west' and method 'onnClick'");
    target.west = finder.castView(view, R.id.west, "field 'west'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.north, "field 'north' and method 'onnClick'");
    target.north = finder.castView(view, R.id.north, "field 'north'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.autoText, "field 'autoText'");
    target.autoText = finder.castView(view, R.id.autoText, "field 'autoText'");
    // The type buttons and the report button are wired for clicks only and are not kept in fields;
    // the activity recolours the separate tv_* labels instead of these views.
    view = finder.findRequiredView(source, R.id.vehicle, "method 'onnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.no_motor, "method 'onnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pedestrian, "method 'onnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.direction, "method 'onnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bt_report, "method 'onnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onnClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the eleven stored fields are cleared; the listeners set in bind() stay attached to
    // their views.
    target.up_picture = null;
    target.tv_vehicle = null;
    target.tv_no_motor = null;
    target.tv_pedestrian = null;
    target.tv_direction = null;
    target.phenomena = null;
    target.east = null;
    target.south = null;
    target.west = null;
    target.north = null;
    target.autoText = null;
  }
}
