/*
 * Adapter that lets each row choose among several layouts: the subclass's getItemType result
 * becomes the view type, which the base adapter uses as an index into layoutIds when inflating,
 * and which is handed back to onBinds for binding.
 */
package com.fentalix.shtp.base.rvlist;

import android.content.Context;

import java.util.List;

public abstract class MutiLayoutRvBaseAdapter<T> extends RvBaseAdapter<T> {

    public MutiLayoutRvBaseAdapter(Context context, int[] layoutIds, List<T> datas) {
        super(context, layoutIds, datas);
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    @Override
    protected void onBindData(RvViewHolder viewHolder, T t, int position) {
        onBinds(viewHolder, t, position, getItemViewType(position));
    }

    /**
     * 返回每一项的Item类型
     */
    public abstract int getItemType(int position);

    /**
     * 该方法可以用来进行其他类型创建时绑定数据操作
     */
    protected abstract void onBinds(RvViewHolder viewHolder, T t, int position, int itemType);
}
