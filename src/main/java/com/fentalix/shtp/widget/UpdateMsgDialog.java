/*
 * Shows a dimmed dialog with a message, a checkbox and a confirm button. Checking the box only
 * updates isNotShow. Pressing confirm dismisses the dialog first and then passes that flag to the
 * listener, if one is set. setContent works before or after onCreate, because the text is kept in
 * a field.
 */
package com.fentalix.shtp.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fentalix.shtp.R;

public class UpdateMsgDialog extends Dialog {
	private TextView contentTv;
	private String content = "";
	private CheckBox checkBox;
	private updateDialogListener listener;
	/**
	 * Follows the checkbox as it changes, so isNotShow() gives the current choice even if the
	 * dialog was closed some other way.
	 */
	private boolean isNotShow = false;
	private TextView confirmBtn;

	public UpdateMsgDialog(Context context) {
		super(context);
	}

	public UpdateMsgDialog(Context context, int theme) {
		super(context, theme);
	}

	public boolean isNotShow() {
		return isNotShow;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_update_msg);
		contentTv = (TextView) findViewById(R.id.content);
		checkBox = (CheckBox) findViewById(R.id.is_not_show_checkbox);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				isNotShow = isChecked;
			}
		});

		confirmBtn = (TextView) findViewById(R.id.positive_btn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onConfigOkListener(v,isNotShow);
				}
			}
		});

		Window dialogWindow = UpdateMsgDialog.this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Sets the screen behind the dialog to 20% darkness. FLAG_DIM_BEHIND is what makes
		// dimAmount take effect.
		lp.dimAmount = 0.2f;
		dialogWindow.setAttributes(lp);
		dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		setContent(content);
	}

	public UpdateMsgDialog setContent(String con) {
		content = con;
		// Before onCreate contentTv is still null, so the text is only stored here and onCreate
		// applies it later.
		if (contentTv != null) 
		contentTv.setText(con);
		return this;
	}

	public UpdateMsgDialog setListener(updateDialogListener listener) {
		this.listener = listener;
		return this;
	}

	public interface updateDialogListener {
		void onConfigOkListener(View v, boolean isCheck);
	}

}
