/*
 * Shows a feedback dialog with three radio choices and a confirm button, then hands the chosen
 * code to a listener. The radio group's change callback keeps fkType in step with the checked
 * button. The confirm click closes the dialog before passing fkType on. Show and dismiss both do
 * nothing once the owning Activity is finishing.
 */
package com.fentalix.shtp.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fentalix.shtp.R;

/**
 * 挪车结果反馈
 */
public class CarMoveOverFkDialog extends Dialog {

	private Context context;
	private OnClickMoveFkListener listener;
	private RadioGroup moveFkRaGroup;
	private RadioButton ownerCome;
	private RadioButton ownerNot;
	private RadioButton waitNot;
	private TextView confirmBtn;
	/**
	 * Code sent on confirm. It stays "1" if the checked button never changes, since only a change
	 * event rewrites it.
	 */
	private String fkType="1";

	public interface OnClickMoveFkListener {
		void OnClickMoveFk(String fkType);
	}

	public CarMoveOverFkDialog(Context context) {
		super(context);
		this.context = context;
	}

	public CarMoveOverFkDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_car_move_over);
		
		moveFkRaGroup = (RadioGroup)findViewById(R.id.radioGroup);
		ownerCome = (RadioButton)findViewById(R.id.owner_come_rbn);
		ownerNot = (RadioButton)findViewById(R.id.owner_not_rbn);
		waitNot = (RadioButton)findViewById(R.id.wait_not_rbn);
		
		moveFkRaGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps each button to its code, e.g. checking waitNot sets "3". An id matching
				// none of the three leaves the previous code in place.
				if (checkedId == ownerCome.getId()) {
					fkType="1";
				} else if (checkedId == ownerNot.getId()) {
					fkType="2";
				} else if (checkedId == waitNot.getId()) {
					fkType="3";
				}
			}
		});

		confirmBtn = (TextView)findViewById(R.id.confirm_btn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
				if (listener != null) {
					listener.OnClickMoveFk(fkType);
				}
			}
		});
	}

	@Override
	public void show() {
		// The context must be an Activity because of this cast. The 0.2 dim amount darkens what
		// lies behind only lightly, and it takes effect only because FLAG_DIM_BEHIND is added.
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

	public CarMoveOverFkDialog setListener(OnClickMoveFkListener listener) {
		this.listener = listener;
		return this;
	}
}
