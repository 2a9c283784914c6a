/*
 * Base for the app's activities, locked to portrait, with a fixed startup order in onCreate:
 * optional status-bar setup, the content view from getLayoutId, extras read by initBundle, then
 * the subclass's bindView and initData. Every static push overload goes through one private push
 * that packs a flag string, optional JSON or Parcelable and a caller Bundle into the intent.
 * initBundle reads the same keys back on the receiving side. onStop marks the app as backgrounded,
 * and the next onStart while logged in clears message notifications and runs the login dialog
 * query.
 */
package com.fentalix.shtp.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fentalix.shtp.MyApplication;
import com.fentalix.shtp.R;
import com.fentalix.shtp.manager.LoginSuccessDialogMgr;
import com.fentalix.shtp.manager.NoticeManager;
import com.fentalix.shtp.manager.UserManager;
import com.fentalix.shtp.util.Log;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.widget.LoadingDialog;
import com.fentalix.shtp.widget.LoadingView;

public abstract class BaseActivity extends AppCompatActivity implements IView{
	private static final String TAG = "BaseActivity";

	/**
	 * These keys have the same string values as BaseFragment's argument keys.
	 */
	public static final String KEY_BUNDLE_FLAGS = "key_bundle_flags";
	public static final String KEY_JSON = "key_json";
	public static final String KEY_PARCELABLE = "key_parcelable";

	public Context mContent;
	protected MyApplication myApplication;

	/**
	 * onStop clears this when the app leaves the foreground. onStart reads false as a return from
	 * background and sets it back to true.
	 */
	protected boolean isActive = true;// 前后台切换
	protected String key_bundle_flags;
	protected String key_json;
	protected Parcelable key_parcelable;

	protected TextView toolbar_title;
	protected TextView toolbar_r_text;
	protected ImageView toolbar_back;
	protected ImageView toolbar_r_img;
	private View mLoadingView;

	@Override
	protected void onCreate(Bundle bundle) {
		// 锁定竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(bundle);
		mContent = this;
		// init runs before setContentView, so subclass hooks in initStatusBar and
		// initBeforeContentView act before the layout is set.
		init();
		// A layout id of 0 or less skips setContentView entirely.
		if (getLayoutId() > 0) {
			setContentView(getLayoutId());
		}
		// Extras are read before bindView and initData, so both can use key_bundle_flags, key_json
		// and key_parcelable.
		initBundle();
		bindView();
		initData(bundle);
		mLoadingView = new LoadingView(mContent);
		myApplication = MyApplication.getInstance();
		// Registers in the application's activity list; onDestroy removes it again.
		myApplication.addActivity(this);
	}


	@Override
	protected void onStart() {
		super.onStart();
		// Runs only when onStop cleared isActive, that is, on coming back from background while
		// logged in. The dialog manager is created once and reused on later returns.
		if (UserManager.getInstance().userIsLogined()&&!isActive) {
			NoticeManager.getInstance().clearAllMessageNotify();
			if (manager == null){
				manager = new LoginSuccessDialogMgr(mContent, true);
			}
			manager.startQueryAndShowDialog();
			isActive = true;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only users with a phone number are tracked. For them, isActive is cleared when the app
		// is no longer in the foreground after this stop.
		if (UserManager.getInstance().getPhone()!=null){
			if (!Utils.isAppOnForeground(mContent)) {
				// App 进入后台
				isActive = false;
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (myApplication == null || myApplication.getActivityList() == null) {
			Log.e(TAG, "myApplication or ActivityList is null");
		}
		myApplication.getActivityList().remove(this);
		super.onDestroy();
	}

	private void init() {
		if (isNeedImmersive()) {
			initStatusBar();
		}
		initBeforeContentView();
	}

	/**
	 * 透明状态栏
	 */
	protected void setStatusBarFullTransparent() {
		// From API 21 the status bar is made transparent and the layout extends under it. On API
		// 19 and 20 only the translucent-status flag is set, and older versions are left
		// unchanged.
		if (Build.VERSION.SDK_INT >= 21) {
			//21表示5.0
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT >= 19) {
			//19表示4.4
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/**
	 * Returns false by default, so initStatusBar runs only for subclasses that override this to
	 * return true.
	 */
	protected boolean isNeedImmersive() {
		return false;
	};

	protected void initStatusBar() {}

	protected void initBeforeContentView() {}


	/**
	 * Looks up the back image and title inside the given view. Tapping back finishes the activity
	 * unless setTabBackClick later replaces the listener.
	 */
	public void initActionById(View layId) {
		toolbar_back = layId.findViewById(R.id.tab_back_img);
		toolbar_title = layId.findViewById(R.id.tab_context);
		toolbar_r_text = findViewById(R.id.tab_right_text);
		toolbar_r_img = findViewById(R.id.tab_right_img);
		toolbar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Null or empty text leaves the current title unchanged, as does a toolbar that was never
	 * looked up.
	 */
	public void setToobar_title(String context) {
		if (toolbar_title != null && !TextUtils.isEmpty(context)) {
			toolbar_title.setText(context);
		}
	}

	public void setTabBackClick(View.OnClickListener clickListener) {
		if (toolbar_back != null) {
			toolbar_back.setOnClickListener(clickListener);
		}
	}

	/**
	 * Makes the right-hand text visible and sets its click handler. Does nothing unless
	 * initActionById found the view.
	 */
	public void setRightTxtClick(String title, View.OnClickListener clickListener) {
		if (toolbar_r_text != null) {
			toolbar_r_text.setVisibility(View.VISIBLE);
			toolbar_r_text.setText(title);
			toolbar_r_text.setOnClickListener(clickListener);
		}
	}

	public void setRightImgClick(int ImaId, View.OnClickListener clickListener) {
		if (toolbar_r_img != null) {
			toolbar_r_img.setVisibility(View.VISIBLE);
			toolbar_r_img.setImageResource(ImaId);
			toolbar_r_img.setOnClickListener(clickListener);
		}
	}

	// Parcelable、Json(String)、Bundle 方式传参
	public static void push(Context context, Class<?> mActivityClass) {
		push(context, mActivityClass, null, null, null, 0, null);
	}

	public static void push(Context context, Class<?> mActivityClass, int flags) {
		push(context, mActivityClass, null, null, null, flags, null);
	}

	public static void push(Context context, Class<?> mActivityClass, String flags, Bundle extras) {
		push(context, mActivityClass, flags, null, null, 0, extras);
	}

	public static void push(Context context, Class<?> mActivityClass, String flags, String json) {
		push(context, mActivityClass, flags, json, null, 0, null);
	}

	public static void push(Context context, Class<?> mActivityClass, String flags, String json, int intentFlags) {
		push(context, mActivityClass, flags, json, null, intentFlags, null);
	}

	public static void push(Context context, Class<?> mActivityClass, String flags, Parcelable mParcelableObj) {
		push(context, mActivityClass, flags, null, mParcelableObj, 0, null);
	}

	public static void push(Context context, Class<?> mActivityClass, String flags, Parcelable mParcelableObj,
			int intentFlags) {
		push(context, mActivityClass, flags, null, mParcelableObj, intentFlags, null);
	}

	/**
	 * Unused arguments arrive as null or 0. The flags string is always stored, even when null.
	 * JSON is added only when non-empty and the Parcelable only when non-null. An intentFlags
	 * value of 0 leaves the intent's flags untouched. A caller-supplied Bundle is modified in
	 * place with these keys.
	 */
	private static void push(Context context, Class<?> mActivityClass, String flags, String json,
			Parcelable mParcelableObj, int intentFlags, Bundle extras) {
		Intent intent = new Intent(context, mActivityClass);
		if (extras == null) {
			extras = new Bundle();
		}
		extras.putString(KEY_BUNDLE_FLAGS, flags);
		if (!TextUtils.isEmpty(json)) {
			extras.putString(KEY_JSON, json);
		}
		if (mParcelableObj != null) {
			extras.putParcelable(KEY_PARCELABLE, mParcelableObj);
		}
		if (intentFlags != 0) {
			intent.setFlags(intentFlags);
		}
		intent.putExtras(extras);
		context.startActivity(intent);
	}

	/**
	 * JSON and Parcelable are read only when the flag string is non-empty. So a push with null or
	 * empty flags leaves key_json and key_parcelable null, even if they were sent.
	 */
	protected void initBundle() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			key_bundle_flags = bundle.getString(KEY_BUNDLE_FLAGS, "");
			if (!TextUtils.isEmpty(key_bundle_flags)) {
				key_json = bundle.getString(KEY_JSON);
				key_parcelable = bundle.getParcelable(KEY_PARCELABLE);
			}
		}
	}

	public void showLoading() {
		showLoading(false);
	}

	/**
	 * mContent is this activity, so this check skips the dialog only once the activity is
	 * finishing.
	 */
	public void showLoading(boolean showAnim) {
		if (mContent instanceof Activity && ((Activity) mContent).isFinishing() == false) {
			LoadingDialog.show(this, showAnim);
		}
	}

	public void showLoading(String tipMessage) {
		if (mContent instanceof Activity && ((Activity) mContent).isFinishing() == false) {
			LoadingDialog.show(this, true, tipMessage);
		}
	}


	public void closeLoading() {
		if (mContent instanceof Activity && ((Activity) mContent).isFinishing() == false) {
			LoadingDialog.close();
		}
	}

	/**
	 * Shows nothing for null or empty messages, or once the activity is finishing.
	 */
	public void showToast(Context context, CharSequence message) {
		if (mContent instanceof Activity && ((Activity) mContent).isFinishing() == false && !TextUtils.isEmpty(message)) {
			Toast.makeText(mContent, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Created on the first return from background in onStart and kept for the activity's lifetime.
	 */
	private LoginSuccessDialogMgr manager;



}
