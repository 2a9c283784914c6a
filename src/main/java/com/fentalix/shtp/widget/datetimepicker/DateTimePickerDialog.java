/*
 * A dialog with a DatePicker and a TimePicker that reports the chosen moment as text. onCreate
 * inflates the layout, seeds both pickers from the current time, wires the two buttons and sizes
 * the window. Confirm dismisses the dialog and then hands the formatted string to the listener set
 * through setListener. show does nothing over an activity that is finishing.
 */
package com.fentalix.shtp.widget.datetimepicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.fentalix.shtp.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期加时间（时、分）选择对话框，确定后以 "yyyy-MM-dd HH:mm" 回传，例如 "2024-03-05 08:07"。
 * 第一次打开时显示当前时间；同一个对话框再次打开时保留上次选的值。
 */
public class DateTimePickerDialog extends Dialog {
    /**
     * Kept for the finishing check in show and for reading the screen width in onCreate.
     */
    private Context context;
    private DatePicker datePicker;
    private TimePicker timePicker;
    /**
     * May stay null, in which case confirm only dismisses.
     */
    private OnDialogCickListener listener;

    public DateTimePickerDialog(Context context) {
        super(context);
        this.context = context;
    }

    public DateTimePickerDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_date_time_picker_dialog);

        Calendar now = Calendar.getInstance();
        datePicker = (DatePicker) findViewById(R.id.widget_date_picker);
        // No change listener is set, because the date is read back only when confirm is tapped.
        datePicker.init(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), null);
        timePicker = (TimePicker) findViewById(R.id.widget_time_picker);
        // Shows hours 0–23, the same form as the HH field in the result.
        timePicker.setIs24HourView(true);
        // setCurrentHour/Minute instead of setHour/Minute, which need API 23.
        timePicker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(now.get(Calendar.MINUTE));

        findViewById(R.id.widget_date_time_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.widget_date_time_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the listener sees it
                // already closed and can go on to another screen or dialog.
                dismiss();
                if (listener != null) {
                    listener.onConfigOkListener(v, getSelectedTime());
                }
            }
        });

        Window dialogWindow = getWindow();
        // A transparent window background lets the layout's own background and shape show around
        // the content.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width is 90% of the screen, truncated: a 1080 px screen gives 972 px, and so does a
        // 1081 px one (972.9).
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9);
        dialogWindow.setAttributes(lp);
    }

    /**
     * A fixed locale keeps plain ASCII digits in the zero-padded fields whatever the device
     * language is.
     */
    @SuppressWarnings("deprecation")
    private String getSelectedTime() {
        // The month from DatePicker counts from 0.
        return String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d",
                datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
    }

    @Override
    public void show() {
        // Nothing is shown while the activity is finishing, since its window is going away.
        if (context instanceof Activity && ((Activity) context).isFinishing())
            return;
        super.show();
    }

    /**
     * Returns this for chaining, e.g. new DateTimePickerDialog(ctx).setListener(l).show().
     */
    public DateTimePickerDialog setListener(OnDialogCickListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnDialogCickListener {
        /**
         * @param stringTime the chosen time as "yyyy-MM-dd HH:mm"
         */
        void onConfigOkListener(View view, String stringTime);
    }
}
