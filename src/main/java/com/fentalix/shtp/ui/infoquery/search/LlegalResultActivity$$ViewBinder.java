/*
 * Connects LlegalResultActivity's seven TextView fields to views in the inflated layout and sends
 * clicks on the four result tabs to the activity's onClick. bind looks up each id in source
 * through the Finder, casts the view and stores it on the target, and attaches a click listener
 * only to the four tab views; unbind clears the same seven fields.
 */
package com.fentalix.shtp.ui.infoquery.search;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fentalix.shtp.R;

public class LlegalResultActivity$$ViewBinder<T extends LlegalResultActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description if the id is not in source, so every one
    // of these ids must exist in the layout being bound.
    view = (View) finder.findRequiredView(source, R.id.result_all, "field 'resultAll' and method 'onClick'");
    target.resultAll = (TextView) finder.castView(view, R.id.result_all, "field 'resultAll'");
    // DebouncingOnClickListener suppresses rapid repeat clicks before it calls doClick; all four
    // tabs share one onClick, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0
        );
      }
    }
    );
    view = (View) finder.findRequiredView(source, R.id.result_untreated, "field 'resultUntreated' and method 'onClick'");
    target.resultUntreated = (TextView) finder.castView(view, R.id.result_untreated, "field 'resultUntreated'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0
        );
      }
    }
    );
    view = (View) finder.findRequiredView(source, R.id.result_unpaid, "field 'resultUnpaid' and method 'onClick'");
    target.resultUnpaid = (TextView) finder.castView(view, R.id.result_unpaid, "field 'resultUnpaid'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0
        );
      }
    }
    );
    view = (View) finder.findRequiredView(source, R.id.result_payok, "field 'resultPayok' and method 'onClick'");
    target.resultPayok = (TextView) finder.castView(view, R.id.result_payok, "field 'resultPayok'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0
        );
      }
    }
    );
    // These three views are bound as fields only and get no listener.
    view = (View) finder.findRequiredView(source, R.id.tv_wcl_num, "field 'tv_wcl_num'");
    target.tv_wcl_num = (TextView) finder.castView(view, R.id.tv_wcl_num, "field 'tv_wcl_num'");
    view = (View) finder.findRequiredView(source, R.id.tv_yclwjk_num, "field 'tv_yclwjk_num'");
    target.tv_yclwjk_num = (TextView) finder.castView(view, R.id.tv_yclwjk_num, "field 'tv_yclwjk_num'");
    view = (View) finder.findRequiredView(source, R.id.remarks, "field 'remarks'");
    target.remarks = (TextView) finder.castView(view, R.id.remarks, "field 'remarks'");
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared; the listeners set in bind stay on the views.
    target.resultAll = null;
    target.resultUntreated = null;
    target.resultUnpaid = null;
    target.resultPayok = null;
    target.tv_wcl_num = null;
    target.tv_yclwjk_num = null;
    target.remarks = null;
  }
}
