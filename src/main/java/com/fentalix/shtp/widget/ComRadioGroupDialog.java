/*
 * Shows a titled list dialog whose rows come from a CommonListAdapter supplied by the caller. It
 * records which row was tapped and hands confirm and cancel taps to a listener, together with the
 * dialog itself. Callers set text and width through chained setters and supply the adapter with
 * initAdapter. They must do this before the first show, because onCreate reads these fields only
 * once, when it builds the views. A row tap stores its position in selPosition and refreshes the
 * adapter's rows, and the listener reads the choice through getSelPosition. Neither button
 * dismisses the dialog by itself, and show and dismiss are skipped while the context's Activity is
 * finishing.
 */
package com.fentalix.shtp.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fentalix.shtp.R;
import com.fentalix.shtp.base.list.CommonListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ComRadioGroupDialog<T> extends Dialog {
    private Context context;

    private List<T> itemList = new ArrayList<T>();
    private String title = "提  示";
    private String content = "";
    private String confirm = "确  定";
    private String cancel = "取  消";
    private double sWidth = 0.8, sHeight = 0.35;
    private OnClickListener listener;

    /**
     * Position of the last tapped row; -1 means no row has been tapped, and it stays -1 if confirm
     * is pressed first.
     */
    private int selPosition = -1;

    private TextView titleTv, contentTv, confirmBtn, cancelBtn;
    private View splitLine;
    private MaxHeightListView mListView;
    private CommonListAdapter<T> commonListAdapter;


    public ComRadioGroupDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
    }

    public ComRadioGroupDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public int getSelPosition() {
        return selPosition;
    }

    /**
     * Must be called before the first show, since onCreate binds the list to this adapter only
     * once.
     */
    public void initAdapter(CommonListAdapter<T> adapter) {
        commonListAdapter = adapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_com_listview);

        titleTv = (TextView) findViewById(R.id.title);
        titleTv.setText(title);

        contentTv = (TextView) findViewById(R.id.content);
        // Null or empty content hides the view with GONE, so it takes up no space between the
        // title and the list.
        if (!TextUtils.isEmpty(content)) {
            contentTv.setVisibility(View.VISIBLE);
            contentTv.setText(content);
        } else {
            contentTv.setVisibility(View.GONE);
        }

        mListView = (MaxHeightListView)findViewById(R.id.listView);
        // Caps the list at half the screen height, for example 960 px on a 1920 px tall screen;
        // rows beyond that scroll inside the list.
        mListView.setMaxHeight(context.getResources().getDisplayMetrics().heightPixels / 2);
        mListView.setAdapter(commonListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(selPosition!=i)
                    selPosition = i;
                //选中哪个i值就等于多少,因为这里的i值是在适配器中拿到的
                commonListAdapter.notifyDataSetChanged();
            }
        });

        splitLine = findViewById(R.id.split_line);

        confirmBtn = (TextView) findViewById(R.id.confirm);
        confirmBtn.setText(confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Passes the dialog itself so the listener can read getSelPosition and decide
                    // whether to dismiss it.
                    listener.onClickYes(ComRadioGroupDialog.this);
                }
            }
        });
        cancelBtn = (TextView) findViewById(R.id.cancel);
        cancelBtn.setText(cancel);
        // Empty cancel text makes the divider INVISIBLE, so it keeps its space, and attaches no
        // click listener, so onClickNo is never called.
        if (TextUtils.isEmpty(cancel)) {
            splitLine.setVisibility(View.INVISIBLE);
            cancelBtn.setClickable(false);
        } else {
            splitLine.setVisibility(View.VISIBLE);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClickNo(ComRadioGroupDialog.this);
                    }
                }
            });
        }

        // The dialog width is a fraction of the display width, for example 1080 px × 0.8 = 864 px,
        // and the cast drops any fraction of a pixel.
        Display display = ((Activity) context).getWindowManager()
                .getDefaultDisplay();
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = (int) (display.getWidth() * sWidth);
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void show() {
        // The cast requires an Activity context; a finishing Activity must not get a new dialog
        // window.
        if (context == null || ((Activity) context).isFinishing())
            return;
        super.show();
    }

    @Override
    public void dismiss() {
        if (context == null || ((Activity) context).isFinishing())
            return;
        super.dismiss();
    }

    public interface OnClickListener {
        public void onClickNo(ComRadioGroupDialog dialog);

        public void onClickYes(ComRadioGroupDialog dialog);
    }

    /**
     * Setters return this so calls can be chained before show.
     */
    public ComRadioGroupDialog setListener(OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public ComRadioGroupDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ComRadioGroupDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public ComRadioGroupDialog setList(List<T> itemList) {
        this.itemList = itemList;
        return this;
    }

    public ComRadioGroupDialog setConfirm(String confirm) {
        this.confirm = confirm;
        return this;
    }

    public ComRadioGroupDialog setCancel(String cancel) {
        this.cancel = cancel;
        return this;
    }

    /**
     * The width fraction is read only in onCreate, so it must be set before the first show.
     */
    public ComRadioGroupDialog setShowSize(double width, double height) {
        this.sWidth = width;
        this.sHeight = height;
        return this;
    }

}
