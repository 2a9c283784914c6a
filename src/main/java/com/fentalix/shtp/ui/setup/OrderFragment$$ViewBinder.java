/*
 * Fills the one view field of an OrderFragment from its layout: bind looks up the required
 * listView by id and casts it into target.listView, and unbind sets it back to null.
 */
package com.fentalix.shtp.ui.setup;

import android.view.View;

import butterknife.ButterKnife;

import com.fentalix.shtp.R;

public class OrderFragment$$ViewBinder<T extends OrderFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
        target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    }

    @Override public void unbind(T target) {
        target.listView = null;
    }
}
