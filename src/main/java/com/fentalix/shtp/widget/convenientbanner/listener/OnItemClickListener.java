/*
 * Receives the data-list index of the tapped banner page, not the pager position.
 */
package com.fentalix.shtp.widget.convenientbanner.listener;

/**
 * 轮播图页面点击，position 是数据列表里的下标。
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
