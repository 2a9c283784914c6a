/*
 * A focusable popup that lists strings in a MaxHeightListView, sized to its content and shown
 * centred over the window. setList appends strings. Tapping a row closes the popup and passes that
 * row's string to the listener. showPopupWindow toggles between showing and dismissing.
 */
package com.fentalix.shtp.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentalix.shtp.R;

import java.util.ArrayList;
import java.util.List;

public class MyPopupWindow extends PopupWindow {
    private View conentView;
    private MaxHeightListView mListView;
    /**
     * Backing list shared with mAdapter; the adapter reads it directly, so changes appear after
     * notifyDataSetChanged.
     */
    private List<String> list = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private OnClickItemListener listener;

    public MyPopupWindow(final Activity activity) {
        // This string is the value of Context.LAYOUT_INFLATER_SERVICE.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        conentView = inflater.inflate(R.layout.popup_list, null);
        mListView = (MaxHeightListView) conentView.findViewById(R.id.listview);
        mAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_expandable_list_item_1, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // Each row is forced to 60 pixels, because LayoutParams heights are pixels and do
                // not scale with screen density.
                params.height = 60;

                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                textView.setPadding(0, 0, 0, 0);
                return view;
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (listener != null) {
                    // position indexes list directly, which matches the rows because the adapter
                    // uses the same list.
                    listener.OnClickItem(list.get(position));
                }
            }
        });
        setContentView(conentView);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // A ColorDrawable with colour value 0 is fully transparent, so only the inflated layout is
        // visible.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            // With Gravity.CENTER, the x and y arguments are offsets from the screen centre, so
            // the parent's left and top shift the popup off centre.
            this.showAtLocation(parent, Gravity.CENTER, parent.getLeft(), parent.getTop());
        } else {
            this.dismiss();
        }
    }

    public MyPopupWindow setList(List<String> templist) {
        // Adds to the existing entries; calling this twice with the same list shows each string
        // twice.
        list.addAll(templist);
        mAdapter.notifyDataSetChanged();
        return this;
    }

    public MyPopupWindow setListener(OnClickItemListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnClickItemListener {
        void OnClickItem(String str);
    }
}
