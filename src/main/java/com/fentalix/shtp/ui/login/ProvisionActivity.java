/*
 * Shows a fixed text screen. After the base activity setup it sets the toolbar title, then fills
 * the text view with the whole provision.txt asset decoded as UTF-8.
 */
package com.fentalix.shtp.ui.login;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.Bind;

import com.fentalix.shtp.R;
import com.fentalix.shtp.ui.UiBaseActivity;

import java.io.InputStream;

public class ProvisionActivity extends UiBaseActivity  {

	@Bind(R.id.content_txt)
	TextView contentTxt;

	@Override
	protected void setContentView() {
		super.setContentView(R.layout.activity_provision);

	}

	@Override
	protected void onAfterCreate(Bundle savedInstanceState) {
		super.onAfterCreate(savedInstanceState);

		initActionById(getWindow().getDecorView());
		setToobar_title("用户注册与服务须知");
		
		// Any failure opening or reading the asset is only logged, and the text view keeps the
		// text its layout defines.
		try {
			 //Return an AssetManager instance for your application's package
            InputStream is = getAssets().open("provision.txt");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String text = new String(buffer, "UTF-8");
            contentTxt.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}


	

}
