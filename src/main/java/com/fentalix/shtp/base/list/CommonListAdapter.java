/*
 * Base ListView adapter that inflates one row layout, reuses rows through CommonListViewHolder and
 * leaves the binding to fillItemData in subclasses. It keeps a reference to the list it was given,
 * so addDatasTop and addDatas change that same list object.
 */
package com.fentalix.shtp.base.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView 通用适配器：单一布局，子类在 fillItemData 中填充每一项
 */
public abstract class CommonListAdapter<T> extends BaseAdapter {
    protected Context context;
    private int layoutId;
    private List<T> datas;

    public CommonListAdapter(Context context, int layoutId, List<T> datas) {
        this.context = context;
        this.layoutId = layoutId;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // Returns 0 for a null list, so the ListView shows no rows.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their holder and old contents, so fillItemData has to set every view
        // it uses, or values from an earlier item remain.
        CommonListViewHolder holder = CommonListViewHolder.getHolder(context, convertView, parent, layoutId);
        fillItemData(holder, position, getItem(position));
        return holder.getContentView();
    }

    /**
     * 抽象函数, 填充一项的内容
     */
    protected abstract void fillItemData(CommonListViewHolder holder, int position, T item);

    /**
     * 清空原有数据后加入一个集合的数据，一般表示刷新功能
     */
    public void addDatasTop(List<T> datass) {
        datas.clear();
        if (datass != null) {
            datas.addAll(datass);
        }
        notifyDataSetChanged();
    }

    /**
     * 加入一个集合的数据
     */
    public void addDatas(List<T> datass) {
        // A null or empty batch leaves the list untouched and skips the refresh.
        if (datass != null && datass.size() > 0) {
            datas.addAll(datass);
            notifyDataSetChanged();
        }
    }
}
