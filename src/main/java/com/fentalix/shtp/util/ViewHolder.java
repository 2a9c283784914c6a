/*
 * Holds one root view, either inflated from a layout id or passed in directly, and calls onInit
 * after the view and context are set. Subclasses can then look up their children from onInit.
 */
package com.fentalix.shtp.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class ViewHolder {

	private Context mContext;
	private View mView;

	public ViewHolder(Context context, int resId) {
		mContext = context;
		// The parent is null, so layout params declared on the layout's root element are not
		// applied.
		mView = LayoutInflater.from(context).inflate(resId, null);
		onInit();
	}

	public ViewHolder(Context context, View view) {
		mContext = context;
		mView = view;
		onInit();
	}

	protected void onInit() {

	}

	protected Context getContext() {
		return mContext;
	}

	public View getView() {
		return mView;
	}
	
	public View findViewById(int id) {
		return (getView() != null) ? getView().findViewById(id) : null;
	}

	/**
	 * Unlike findViewById, this expects a non-null view.
	 */
	public boolean isVisible() {
		return getView().getVisibility() == View.VISIBLE;
	}
}
