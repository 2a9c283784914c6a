/*
 * Looks up the required listView view in the given source, casts it to the field's type and stores
 * it on the target fragment; unbind clears that field again.
 */
package com.fentalix.shtp.ui.tab;

import android.view.View;

import butterknife.ButterKnife;

import com.fentalix.shtp.R;
import com.fentalix.shtp.widget.XlistView;

public class Tab2ChildFragment$$ViewBinder<T extends com.fentalix.shtp.ui.tab.Tab2ChildFragment> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
		target.listView = finder.castView(view, R.id.listView, "field 'listView'");
	}

	@Override public void unbind(T target) {
		target.listView = null;
	}
}
