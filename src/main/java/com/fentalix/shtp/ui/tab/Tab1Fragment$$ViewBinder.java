/*
 * Connects a Tab1Fragment to its layout: bind finds each required view by id and casts it into the
 * matching field. It also gives the three clickable views a debouncing listener that forwards to
 * target.onClick. unbind clears the six fields but leaves the click listeners in place.
 */
package com.fentalix.shtp.ui.tab;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fentalix.shtp.R;

public class Tab1Fragment$$ViewBinder<T extends Tab1Fragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.convenientBanner, "field 'convenientBanner'");
        target.convenientBanner = finder.castView(view, R.id.convenientBanner, "field 'convenientBanner'");
        view = finder.findRequiredView(source, R.id.gridview, "field 'mGridview'");
        target.mGridview = finder.castView(view, R.id.gridview, "field 'mGridview'");
        // home_c and home_item_layou are both stored in fields and forwarded to the same onClick,
        // which tells them apart by view id.
        view = finder.findRequiredView(source, R.id.home_c, "field 'homeC' and method 'onClick'");
        target.homeC = finder.castView(view, R.id.home_c, "field 'homeC'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.home_item_layou, "field 'homeItemLayou' and method 'onClick'");
        target.homeItemLayou = finder.castView(view, R.id.home_item_layou, "field 'homeItemLayou'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.home_announcement_txt, "field 'homeAnnouncementTxt'");
        target.homeAnnouncementTxt = finder.castView(view, R.id.home_announcement_txt, "field 'homeAnnouncementTxt'");
        // The tab_right_im view is stored in the nrmcTxt field as a TextView; the fragment writes
        // each announcement's nrmc value into it.
        view = finder.findRequiredView(source, R.id.tab_right_im, "field 'nrmcTxt'");
        target.nrmcTxt = finder.castView(view, R.id.tab_right_im, "field 'nrmcTxt'");
        // home_r gets a click handler but no field, so findRequiredView still fails if the layout
        // lacks it, while unbind has nothing to clear for it.
        view = finder.findRequiredView(source, R.id.home_r, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override public void unbind(T target) {
        target.convenientBanner = null;
        target.mGridview = null;
        target.homeC = null;
        target.homeItemLayou = null;
        target.homeAnnouncementTxt = null;
        target.nrmcTxt = null;
    }
}
