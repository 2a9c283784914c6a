/*
 * Contract for one banner page: the banner calls createView first, then UpdateUI with the data
 * index and the item.
 */
package com.fentalix.shtp.widget.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * 一页轮播图的视图：createView 建出页面，UpdateUI 把第 position 条数据填进去。
 */
public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
