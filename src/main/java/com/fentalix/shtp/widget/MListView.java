package com.fentalix.shtp.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 下拉刷新、上拉加载的列表，布局里使用。
 * 刷新方向用 setMode(PullToRefreshBase.Mode) 设置，加载完后调用 onRefreshComplete()；
 * 里面的 ListView 由 getRefreshableView() 取得。
 */
public class MListView extends PullToRefreshListView {

    public MListView(Context context) {
        super(context);
    }

    public MListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
