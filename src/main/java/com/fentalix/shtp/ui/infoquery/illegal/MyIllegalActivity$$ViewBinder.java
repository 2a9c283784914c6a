/*
 * Connects MyIllegalActivity's layout to its fields: bind finds each required view by id, casts it
 * to the field's type and stores it on the target. The check box and the contributions button also
 * get click listeners that forward to target.onClick. unbind clears the same five fields so the
 * activity stops holding the views. bind must run after the layout is set, since each required
 * lookup fails when its id is absent.
 */
package com.fentalix.shtp.ui.infoquery.illegal;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fentalix.shtp.R;

public class MyIllegalActivity$$ViewBinder<T extends MyIllegalActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.check_box, "field 'checkBox' and method 'onClick'");
    target.checkBox = finder.castView(view, R.id.check_box, "field 'checkBox'");
    // DebouncingOnClickListener is ButterKnife's listener that drops a click arriving right after
    // an earlier one, so a rapid double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.decide_num_txt, "field 'decideNumTxt'");
    target.decideNumTxt = finder.castView(view, R.id.decide_num_txt, "field 'decideNumTxt'");
    view = finder.findRequiredView(source, R.id.decide_money_txt, "field 'decideMoneyTxt'");
    target.decideMoneyTxt = finder.castView(view, R.id.decide_money_txt, "field 'decideMoneyTxt'");
    view = finder.findRequiredView(source, R.id.contributions_but, "field 'contributionsBut' and method 'onClick'");
    target.contributionsBut = finder.castView(view, R.id.contributions_but, "field 'contributionsBut'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.listView = null;
    target.checkBox = null;
    target.decideNumTxt = null;
    target.decideMoneyTxt = null;
    target.contributionsBut = null;
  }
}
