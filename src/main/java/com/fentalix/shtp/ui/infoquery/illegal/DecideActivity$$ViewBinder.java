/*
 * Looks up the six views of DecideActivity by id in the given source, casts each one into its
 * field, and wires three views to the activity's onClick through debouncing listeners. The
 * decide_wenhao_icon view gets only the listener and has no field. unbind nulls the six fields but
 * leaves the listeners on the views.
 */
package com.fentalix.shtp.ui.infoquery.illegal;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fentalix.shtp.R;
import com.fentalix.shtp.widget.ClearEditText;

/**
 * 决定书缴款
 */
public class DecideActivity$$ViewBinder<T extends DecideActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description when the id is missing, so every view
        // bound here must be in the layout.
        view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
        target.listView = finder.castView(view, R.id.listView, "field 'listView'");
        view = finder.findRequiredView(source, R.id.decide_scan_icon, "field 'decideScanIcon' and method 'onClick'");
        target.decideScanIcon = finder.castView(view, R.id.decide_scan_icon, "field 'decideScanIcon'");
        // The debouncing listener ignores repeat clicks in quick succession and forwards the
        // clicked view to onClick, which switches on the view's id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.decide_content_edt, "field 'decideContentEdt'");
        target.decideContentEdt = finder.castView(view, R.id.decide_content_edt, "field 'decideContentEdt'");
        view = finder.findRequiredView(source, R.id.decide_num_txt, "field 'decideNumTxt'");
        target.decideNumTxt = finder.castView(view, R.id.decide_num_txt, "field 'decideNumTxt'");
        view = finder.findRequiredView(source, R.id.decide_money_txt, "field 'decideMoneyTxt'");
        target.decideMoneyTxt = finder.castView(view, R.id.decide_money_txt, "field 'decideMoneyTxt'");
        // Same pattern as the scan icon: the view gets both a field and a click listener.
        view = finder.findRequiredView(source, R.id.contributions_but, "field 'contributionsBut' and method 'onClick'");
        target.contributionsBut = finder.castView(view, R.id.contributions_but, "field 'contributionsBut'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // This view is needed only for its click, so it is found but never stored in a field.
        view = finder.findRequiredView(source, R.id.decide_wenhao_icon, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the six fields are cleared. Any click still delivered after unbind reaches onClick,
        // and onClick uses decideContentEdt and the list views.
        target.listView = null;
        target.decideScanIcon = null;
        target.decideContentEdt = null;
        target.decideNumTxt = null;
        target.decideMoneyTxt = null;
        target.contributionsBut = null;
    }

}
