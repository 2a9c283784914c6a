/*
 * Shows the about screen. After the base setup it titles the toolbar, then writes the installed
 * package's versionName, prefixed with V, into about_version.
 */
package com.fentalix.shtp.ui.setup;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.Bind;

import com.fentalix.shtp.R;
import com.fentalix.shtp.ui.UiBaseActivity;

/**
 * 关于我们
 */
public class MyAboutActivity extends UiBaseActivity  {

	@Bind(R.id.about_version)
	TextView about_version;
	
	
	@Override
	protected void setContentView() {
		super.setContentView(R.layout.activity_myabout);
	}

	@Override
	protected void onAfterCreate(Bundle savedInstanceState) {
		super.onAfterCreate(savedInstanceState);
		initviews();
		initdate();
	}
	
	private void initviews() {
		initActionById(getWindow().getDecorView());
		setToobar_title("关于");
	}
	
	private void initdate(){
		// Flags 0 asks for basic package info only; if the lookup throws, the stack trace is
		// printed and the label keeps its layout text.
		try {
			PackageManager manager =this.getPackageManager();
		    PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
		    String version = info.versionName;
		    about_version.setText("V"+version);
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
	}
	
	
	
}
