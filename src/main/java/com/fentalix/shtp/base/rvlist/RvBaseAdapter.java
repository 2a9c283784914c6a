/*
 * Generic RecyclerView adapter over a list of items and one or more layout resource ids.
 * onCreateViewHolder inflates layoutIds[viewType] into an RvViewHolder, and onBindViewHolder
 * passes the item to the subclass's onBindData, then attaches the optional click and long-click
 * handlers. The data list is shared with the caller: addDatas and addDatasTop change it in place,
 * while setData swaps the reference without notifying.
 */
package com.fentalix.shtp.base.rvlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class RvBaseAdapter<T> extends RecyclerView.Adapter<RvViewHolder> {
    protected Context context;
    private List<T> datas;
    /**
     * With the single-layout constructor this holds one id, which the default view type 0 then
     * selects.
     */
    private int[] layoutIds;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public RvBaseAdapter(Context context, int layoutId, List<T> datas) {
        checkParams(context, layoutId, datas);
        this.context = context;
        this.datas = datas;
        this.layoutIds = new int[]{layoutId};
    }

    public RvBaseAdapter(Context context, int[] layoutIds, List<T> datas) {
        checkParams(context, layoutIds, datas);
        this.context = context;
        this.datas = datas;
        this.layoutIds = layoutIds;
    }

    private void checkParams(Context context, int layoutId, List<T> datas) {
        if (context == null || layoutId < 0 || datas == null) {
            throw new RuntimeException("context == null || layoutId < 0 || datas == null, " +
                    "please check your params");
        }
    }

    /**
     * An empty array is rejected because onCreateViewHolder indexes it by view type.
     */
    private void checkParams(Context context, int[] layoutIds, List<T> datas) {
        if (context == null || layoutIds.length < 1 || datas == null) {
            throw new RuntimeException("context == null || layoutIds < 0 || datas == null, " +
                    "please check your params");
        }
    }

    @Override
    public RvViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType must be a valid index: with layoutIds {a, b}, type 1 inflates b, and type 2
        // would be out of bounds.
        return RvViewHolder.getHolder(context, parent, layoutIds[viewType]);
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * 抽象函数, 项目自行实现
     */
    protected abstract void onBindData(RvViewHolder viewHolder, T t, int position);

    @Override
    public void onBindViewHolder(final RvViewHolder viewHolder, int position) {
        onBindData(viewHolder, datas.get(position), position);
        if (mOnItemClickListener != null) {
            viewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time instead of the bound position, so the row
                    // reports where it is now after moves.
                    int position = viewHolder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(viewHolder.getItemView(), position);
                }
            });
        }
        if (mOnItemLongClickListener != null) {
            viewHolder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = viewHolder.getLayoutPosition();
                    mOnItemLongClickListener.onItemLongClick(viewHolder.getItemView(), position);
                    // Returning true consumes the long press so a click is not also delivered.
                    return true;
                }
            });
        }
    }

    public void setData(List<T> data) {
        // Does not call notifyDataSetChanged; the caller must do so for the list to redraw.
        this.datas = data;
    }

    public List<T> getData() {
        return this.datas;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    /**
     * 清空原有数据后加入一个集合的数据，一般表示刷新功能
     */
    public void addDatasTop(List<T> datass) {
        // Null or empty input leaves the old data untouched rather than clearing it; the held list
        // must be mutable since it is cleared in place.
        if (datass != null && datass.size() > 0) {
            getData().clear();
            addDatas(datass);
        }
    }

    /**
     * 加入一个集合的数据
     */
    public void addDatas(List<T> datass) {
        if (datass != null && datass.size() > 0) {
            getData().addAll(datass);
            // Redraws all rows, not just the appended range.
            notifyDataSetChanged();
        }
    }

    /**
     * Item的点击事件
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        // Only rows bound after this call get the handler, since handlers are attached in
        // onBindViewHolder.
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Item的长按事件
     */
    public void setOnItemLongClickListener(OnItemLongClickListener mOnItemLongClickListener) {
        this.mOnItemLongClickListener = mOnItemLongClickListener;
    }
}
