package com.fentalix.shtp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可以放进 ScrollView 的列表：父布局不限制高度时展开显示全部条目，由外层滚动。
 */
public class XlistView extends ListView {

    public XlistView(Context context) {
        super(context);
    }

    public XlistView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XlistView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A ScrollView measures its child UNSPECIFIED, where a ListView shows a single row. The
        // largest AT_MOST size makes it measure every row instead. A height fixed by the parent
        // is kept, so the list still scrolls on its own outside a ScrollView.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
