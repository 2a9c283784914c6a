/*
 * A full-width dialog that shows a grid of entries loaded from the string array resource province,
 * optionally without the entry "沪". Picking an item reports its string to the OnClickProvince
 * listener and closes the dialog. The cancel button, or a click reaching the relyt layout, just
 * closes it. show sets the window position and size. Like dismiss, it does nothing once the owning
 * Activity is finishing, so the context must be an Activity.
 */
package com.fentalix.shtp.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.base.list.CommonListAdapter;
import com.fentalix.shtp.base.list.CommonListViewHolder;

import java.util.ArrayList;

public class ProvinceDialog extends Dialog {
    public static final int ALL = 0;
    public static final int ALL_EXCEPT_HU = 1;
    private Context context;
    private RelativeLayout relyt;
    private Button p_cancel;
    private GridView p_gridview;
    private CommonListAdapter<String> commonListAdapter;
    private OnClickProvince listener;
    /**
     * Holds ALL or ALL_EXCEPT_HU; neither constructor ever stores any other value.
     */
    private int dataType = 0;

    public ProvinceDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.dataType = ALL;
    }

    public ProvinceDialog(Context context, int dataType) {
        super(context, R.style.MyDialog);

        this.context = context;
        // Any value other than ALL_EXCEPT_HU, such as 5, falls back to ALL.
        if (ALL_EXCEPT_HU == dataType) {
            this.dataType = dataType;
        } else {
            this.dataType = ALL;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_province);
        // Applied after setContentView so the window spans the screen width and its height fits
        // the grid.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        String[] temparr = context.getResources().getStringArray(R.array.province);
        final ArrayList<String> mlist = new ArrayList<>();
        for (String str : temparr) {
            // An exact string match, so with ALL_EXCEPT_HU only the entry equal to "沪" is dropped;
            // with ALL every entry is kept, in resource order.
            if (ALL_EXCEPT_HU == dataType && "沪".equals(str)) {
                continue;
            }
            mlist.add(str);
        }
        relyt = (RelativeLayout) findViewById(R.id.relyt);
        // Clicks that reach this layout close the dialog without notifying the listener.
        relyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        p_cancel = (Button) findViewById(R.id.p_cancel);
        p_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        p_gridview = (GridView) findViewById(R.id.p_gridview);
        commonListAdapter = new CommonListAdapter<String>(context, R.layout.item_province, mlist) {
            @Override
            protected void fillItemData(CommonListViewHolder holder, final int position, String item) {
                holder.setTextForTextView(R.id.p_item, mlist.get(position));
                holder.setOnClickListener(R.id.p_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener set, the tap is ignored and the dialog stays open.
                        if (null == ProvinceDialog.this.listener) {
                            return;
                        }
                        // The listener runs before dismiss, so it gets the string while the dialog
                        // is still showing.
                        ProvinceDialog.this.listener.onProvince(mlist.get(position));
                        ProvinceDialog.this.dismiss();
                    }
                });
                holder.setOnTouchListener(R.id.p_item, new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // A pressed item gets the confirm background and white text; release and
                        // every other action, including move and cancel, restore the normal
                        // background and black text.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            v.setBackgroundResource(R.drawable.btn_confirm_bg);
                            ((TextView) v).setTextColor(ProvinceDialog.this.context.getResources().getColor(R.color.white));
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.setBackgroundResource(R.drawable.btn_province_bg);
                            ((TextView) v).setTextColor(ProvinceDialog.this.context.getResources().getColor(R.color.black));
                        } else {
                            v.setBackgroundResource(R.drawable.btn_province_bg);
                            ((TextView) v).setTextColor(ProvinceDialog.this.context.getResources().getColor(R.color.black));
                        }
                        // Returning false leaves the touch unconsumed, so the click listener still
                        // fires on release.
                        return false;
                    }
                });
            }
        };
        p_gridview.setAdapter(commonListAdapter);
    }

    @Override
    public void show() {
        if (null != context && !((Activity) context).isFinishing()) {
            WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
            attributes.x = 0;
            // x is 0 and y is the full display height in pixels, for example 1920 on a 1920 px
            // tall display, and the window is placed at that offset according to its gravity.
            attributes.y = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
            int cxScreen = WindowManager.LayoutParams.MATCH_PARENT;
            int cyScreen = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.width = cxScreen;
            attributes.height = cyScreen;
            // Pushes the edited attributes to the window before super.show displays it.
            onWindowAttributesChanged(attributes);
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // Same Activity guard as show; a dismiss during teardown is ignored.
        if (null != context && !((Activity) context).isFinishing()) {
            super.dismiss();
        }
    }

    public ProvinceDialog setListener(OnClickProvince listener) {
        this.listener = listener;
        return this;
    }

    public interface OnClickProvince {
        void onProvince(String str);
    }
}
