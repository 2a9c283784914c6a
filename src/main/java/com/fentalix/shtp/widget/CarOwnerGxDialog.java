/*
 * Shows a single-choice dialog built on a radio group and passes the label of the chosen button to
 * a listener when the confirm view is tapped. The label is kept in relation. onCreate seeds it
 * from the button the layout checks by default, and the group's change listener overwrites it on
 * each new check. show and dismiss do nothing when the context is null or its Activity is
 * finishing, and show also dims the screen behind the dialog.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fentalix.shtp.R;

public class CarOwnerGxDialog extends Dialog {
    private Context context;
    private RadioGroup gxRadioGroup;
    /**
     * Holds the label of the checked radio button; it is empty only until onCreate seeds it.
     */
    private String relation = "";//身份

    private OnClickFkListener listener;
    private TextView confirmBtn;

    public CarOwnerGxDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
    }

    public CarOwnerGxDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_car_owner_gx);

        gxRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        gxRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Looks the button up by the group's current checked id and copies its label, so
                // relation always matches the visible choice.
                RadioButton rb = (RadioButton) findViewById(gxRadioGroup.getCheckedRadioButtonId());
                relation = rb.getText().toString();
            }
        });

        //尚未选择时取默认选中项的文字
        if (TextUtils.isEmpty(relation)) {
            // Precondition: the layout checks one button by default, because with nothing checked
            // the group reports an id of -1 and no button is found.
            RadioButton rb = (RadioButton) findViewById(gxRadioGroup.getCheckedRadioButtonId());
            relation = rb.getText().toString();
        }

        confirmBtn = (TextView) findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener the tap does nothing, and the dialog is not dismissed here in
                // either case.
                if (listener != null) {
                    listener.OnClickFk(relation);
                }
            }
        });

    }


    @Override
    public void show() {
        // The cast requires an Activity context; showing a dialog on an Activity that is finishing
        // would attach a window to one that is being torn down.
        if (context == null || ((Activity) context).isFinishing())
            return;
        Window window = getWindow();
        WindowManager.LayoutParams params =window.getAttributes();
        // The amount only takes effect while FLAG_DIM_BEHIND is set, so both steps are needed.
        params.dimAmount = 0.2f;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        super.show();
    }

    @Override
    public void dismiss() {
        if (context == null || ((Activity) context).isFinishing())
            return;
        super.dismiss();
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public CarOwnerGxDialog setListener(OnClickFkListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnClickFkListener {
        void OnClickFk(String text);
    }

}
