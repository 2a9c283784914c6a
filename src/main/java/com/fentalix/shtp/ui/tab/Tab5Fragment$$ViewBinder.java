/*
 * Copies thirteen views from Tab5Fragment's layout into its fields and nulls the same fields on
 * unbind. Each lookup goes through findRequiredView, so a layout missing any of these ids fails
 * during bind instead of leaving a field null.
 */
package com.fentalix.shtp.ui.tab;

import android.view.View;

import butterknife.ButterKnife;

import com.fentalix.shtp.R;

public class Tab5Fragment$$ViewBinder<T extends com.fentalix.shtp.ui.tab.Tab5Fragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each id is found first and then cast to the type of its target field, either TextView or
   * LinearLayout. The quoted description names the Java field, which is why my_orderform and
   * card_txt are reported as myOrderform and cardTxt.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.my_tab_name, "field 'my_tab_name'");
    target.my_tab_name = finder.castView(view, R.id.my_tab_name, "field 'my_tab_name'");
    view = finder.findRequiredView(source, R.id.my_info, "field 'my_info'");
    target.my_info = finder.castView(view, R.id.my_info, "field 'my_info'");
    view = finder.findRequiredView(source, R.id.my_passwrod, "field 'my_passwrod'");
    target.my_passwrod = finder.castView(view, R.id.my_passwrod, "field 'my_passwrod'");
    view = finder.findRequiredView(source, R.id.my_car, "field 'my_car'");
    target.my_car = finder.castView(view, R.id.my_car, "field 'my_car'");
    view = finder.findRequiredView(source, R.id.my_card, "field 'my_card'");
    target.my_card = finder.castView(view, R.id.my_card, "field 'my_card'");
    view = finder.findRequiredView(source, R.id.my_orderform, "field 'myOrderform'");
    target.myOrderform = finder.castView(view, R.id.my_orderform, "field 'myOrderform'");
    view = finder.findRequiredView(source, R.id.my_video, "field 'my_video'");
    target.my_video = finder.castView(view, R.id.my_video, "field 'my_video'");
    view = finder.findRequiredView(source, R.id.my_repair, "field 'my_repair'");
    target.my_repair = finder.castView(view, R.id.my_repair, "field 'my_repair'");
    view = finder.findRequiredView(source, R.id.my_opinion, "field 'my_opinion'");
    target.my_opinion = finder.castView(view, R.id.my_opinion, "field 'my_opinion'");
    view = finder.findRequiredView(source, R.id.clear, "field 'clear'");
    target.clear = finder.castView(view, R.id.clear, "field 'clear'");
    view = finder.findRequiredView(source, R.id.about, "field 'about'");
    target.about = finder.castView(view, R.id.about, "field 'about'");
    view = finder.findRequiredView(source, R.id.exit_app, "field 'exit_app'");
    target.exit_app = finder.castView(view, R.id.exit_app, "field 'exit_app'");
    view = finder.findRequiredView(source, R.id.card_txt, "field 'cardTxt'");
    target.cardTxt = finder.castView(view, R.id.card_txt, "field 'cardTxt'");
  }

  /**
   * Clears exactly the fields that bind set. After unbind, any code that reads these fields sees
   * null.
   */
  @Override public void unbind(T target) {
    target.my_tab_name = null;
    target.my_info = null;
    target.my_passwrod = null;
    target.my_car = null;
    target.my_card = null;
    target.myOrderform = null;
    target.my_video = null;
    target.my_repair = null;
    target.my_opinion = null;
    target.clear = null;
    target.about = null;
    target.exit_app = null;
    target.cardTxt = null;
  }
}
