/*
 * Shows a screen titled with a fixed label and a text view holding the app version from
 * Utils.getAppVersion with a "V" in front of it, read once when the activity is created.
 */
package com.fentalix.shtp.ui.setup;

import android.os.Bundle;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.util.Utils;

public class AboutActivity extends BaseActivity {


	@Override
	protected void setContentView() {
		super.setContentView(R.layout.activity_about);
	}

	@Override
	protected void onAfterCreate(Bundle savedInstanceState) {
		super.onAfterCreate(savedInstanceState);
		initActionById(getWindow().getDecorView());
		setToobar_title("关于");
		initViews();
	}

	private void initViews() {
		about_version=(TextView)findViewById(R.id.about_version);
		String version= Utils.getAppVersion(mContent);
		// For example, a version string of "2.1" is shown as "V2.1".
		about_version.setText("V"+version);
	}

	private TextView about_version;
}
