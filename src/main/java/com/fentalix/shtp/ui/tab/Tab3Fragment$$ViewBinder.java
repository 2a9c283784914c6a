/*
 * Finds the required convenientBanner view in the source, casts it and assigns it to the
 * fragment's field; finding fails with an error if the id is missing, and unbind clears the field.
 */
package com.fentalix.shtp.ui.tab;

import android.view.View;

import butterknife.ButterKnife;

import com.fentalix.shtp.R;
import com.fentalix.shtp.widget.convenientbanner.ConvenientBanner;

public class Tab3Fragment$$ViewBinder<T extends com.fentalix.shtp.ui.tab.Tab3Fragment> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.convenientBanner, "field 'convenientBanner'");
		target.convenientBanner = finder.castView(view, R.id.convenientBanner, "field 'convenientBanner'");
	}

	@Override public void unbind(T target) {
		target.convenientBanner = null;
	}
}
