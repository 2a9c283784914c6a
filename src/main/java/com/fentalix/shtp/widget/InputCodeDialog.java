/*
 * Asks the user for a code in a text field and passes the trimmed text to a listener on confirm.
 * Cancel just closes the dialog. Confirm closes the dialog first and then validates, so an empty
 * entry shows a toast with the dialog already gone, and the listener is not called. Show dims the
 * background and, like dismiss, does nothing once the owning Activity is finishing.
 */
package com.fentalix.shtp.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.util.Utils;

/**
 * 输入编码
 */
public class InputCodeDialog extends Dialog {

	private Context context;
	private OnClickConfirmListener listener;
	private TextView mConfirmBtn;
	private TextView mCancelBtn;
	private EditText mCode;

	public interface OnClickConfirmListener {
		void OnClickConfirm(View v, String code);
	}

	public InputCodeDialog(Context context) {
		super(context);
		this.context = context;
	}

	public InputCodeDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_input_code);
		
		mCode = (EditText)findViewById(R.id.code_edt);
		mConfirmBtn = (TextView)findViewById(R.id.confirm);
		mConfirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputCodeDialog.this.dismiss();
				// Trimming means input made only of spaces counts as empty, e.g. "  " becomes ""
				// and is rejected.
				String code = mCode.getText().toString().trim();
				if(TextUtils.isEmpty(code)) {
					Utils.showToast(context, context.getString(R.string.code_cannot_empty));
					return;
				}
				if(listener != null) {
					// v is the confirm button view that was clicked.
					listener.OnClickConfirm(v, code);
				}
			}
		});
		mCancelBtn = (TextView)findViewById(R.id.cancel);
		mCancelBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				InputCodeDialog.this.dismiss();
			}
		});
	}

	@Override
	public void show() {
		// The context must be an Activity because of this cast. A finishing Activity makes the
		// call a no-op.
		if (context != null && !((Activity) context).isFinishing()) {
			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.dimAmount = 0.2f;
			window.setAttributes(lp);
			window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			super.show();
		}
	}

	@Override
	public void dismiss() {
		if (context != null && !((Activity) context).isFinishing()) {
			super.dismiss();
		}
	}

	public InputCodeDialog setListener(OnClickConfirmListener listener) {
		this.listener = listener;
		return this;
	}
}
