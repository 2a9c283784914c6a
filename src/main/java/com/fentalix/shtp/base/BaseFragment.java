/*
 * Base for the app's fragments. onCreateView inflates getLayoutId into rootView, reads arguments
 * with initBundle, then calls bindView; initData follows in onActivityCreated. The static push
 * helpers store a flag string with a JSON string or Parcelable as arguments, under the same keys
 * initBundle reads. Toolbar and loading helpers mirror BaseActivity, with loading dialogs shown on
 * a context the caller supplies.
 */
package com.fentalix.shtp.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fentalix.shtp.R;
import com.fentalix.shtp.widget.LoadingDialog;

public abstract class BaseFragment extends Fragment implements IView {

	private static final String TAG = "BaseFragment";

	public static final String KEY_BUNDLE_FLAGS = "key_bundle_flags";
	public static final String KEY_JSON = "key_json";
	public static final String KEY_PARCELABLE = "key_parcelable";

	protected Activity activity;
	protected Context mContent;
	protected View rootView;
	protected String key_bundle_flags;
	protected String key_json;
	protected Parcelable key_parcelable;

	protected TextView toolbar_title;
	protected TextView toolbar_r_text;
	protected ImageView toolbar_back;
	protected ImageView toolbar_r_img;


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if (context instanceof Activity) {
			activity = (Activity) context;
		}
		// activity is set only when the context is an Activity, while mContent is taken from
		// getActivity().
		mContent = this.getActivity();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(getLayoutId(),container,false);
		initBundle();
		bindView();
		// Falls back to the framework's default view if inflation returned null.
		return rootView == null ? super.onCreateView(inflater, container, savedInstanceState) : rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// initData runs here rather than in onCreateView, so it runs after the host activity is
		// created and after bindView has run.
		initData(savedInstanceState);
	}

	@Override
	public void onStart() {

		super.onStart();
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onDetach() {

		super.onDetach();

	}


	/////////////////自定义添加部分////////////////
	public void initActionById(View layId) {
		// The back button is hidden instead of given a click handler, and all four views are
		// looked up inside the given layout.
		toolbar_back = layId.findViewById(R.id.tab_back_img);
		toolbar_back.setVisibility(View.INVISIBLE);
		toolbar_title = layId.findViewById(R.id.tab_context);
		toolbar_r_text = layId.findViewById(R.id.tab_right_text);
		toolbar_r_img = layId.findViewById(R.id.tab_right_img);
	}

	public void setToobar_title(String context) {
		if (toolbar_title != null && !TextUtils.isEmpty(context)) {
			toolbar_title.setText(context);
		}
	}

	// Parcelable、Json(String) 两种方式传参
	public static Fragment push(Fragment fg, String flags, String json) {
		Bundle extras = new Bundle();
		extras.putString(KEY_BUNDLE_FLAGS, flags);
		extras.putString(KEY_JSON, json);
		fg.setArguments(extras);
		return fg;
	}

	public static Fragment push(Fragment fg, String flags, Parcelable mParcelableObj) {
		Bundle extras = new Bundle();
		extras.putString(KEY_BUNDLE_FLAGS, flags);
		extras.putParcelable(KEY_PARCELABLE, mParcelableObj);
		fg.setArguments(extras);
		return fg;
	}

	/**
	 * Same rule as BaseActivity: JSON and Parcelable are read only when the flag string is
	 * non-empty.
	 */
	protected void initBundle() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			key_bundle_flags = bundle.getString(KEY_BUNDLE_FLAGS, "");
			if (!TextUtils.isEmpty(key_bundle_flags)) {
				key_json = bundle.getString(KEY_JSON, null);
				key_parcelable = bundle.getParcelable(KEY_PARCELABLE);
			}
		}
	}


	public void showLoading(Context context) {
		showLoading(context, false);
	}

	/**
	 * Shows the dialog on the given context, with no lifecycle check in this method.
	 */
	public void showLoading(Context context, boolean showAnim) {
		LoadingDialog.show(context, showAnim);
	}

	public void showLoading(Context context, String tipMessage) {
		LoadingDialog.show(context, true, tipMessage);
	}


	public void closeLoading() {
		LoadingDialog.close();
	}


}
