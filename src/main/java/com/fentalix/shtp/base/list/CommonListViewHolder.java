/*
 * Row holder for ListView adapters: the constructor inflates the row and stores itself in the root
 * view's tag, and getHolder reads it back when the ListView hands over a recycled row. Child views
 * are looked up by id once and then cached. Every setter returns the holder, so calls can be
 * chained, e.g. setTextForTextView(...).setVisibility(...).
 */
package com.fentalix.shtp.base.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * ListView 的 item 持有者，按 id 缓存子控件；实例存放在 item 根布局的 tag 中以便复用
 */
public class CommonListViewHolder {
    private SparseArray<View> views;
    private View contentView;

    private CommonListViewHolder(Context context, ViewGroup parent, int layoutId) {
        this.views = new SparseArray<>();
        // attachToRoot is false: the parent only supplies layout params, and the ListView attaches
        // the row once getView returns it.
        this.contentView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        this.contentView.setTag(this);
    }

    /**
     * 得到一个ViewHolder：convertView 为空时新建，否则取其 tag 中的 holder
     */
    public static CommonListViewHolder getHolder(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new CommonListViewHolder(context, parent, layoutId);
        }
        // Expects convertView to have been made by this class; a row carrying any other tag fails
        // the cast here.
        return (CommonListViewHolder) convertView.getTag();
    }

    /**
     * 得到 item 的根布局
     */
    public View getContentView() {
        return contentView;
    }

    /**
     * 得到一个View，查找结果会被缓存
     */
    public <T extends View> T getView(int viewId) {
        // A view that was found is cached in the SparseArray under its id, so the next call for
        // that id skips findViewById.
        View view = views.get(viewId);
        if (view == null) {
            view = contentView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked, and the type the caller assigns the result to decides it; asking
        // for the wrong view type throws ClassCastException at the call site.
        return (T) view;
    }

    /**
     * 设置TextView文字
     */
    public CommonListViewHolder setTextForTextView(int id, CharSequence text) {
        TextView textView = getView(id);
        textView.setText(text);
        return this;
    }

    /**
     * 设置图片资源
     */
    public CommonListViewHolder setImageForView(int id, int resId) {
        ImageView imageView = getView(id);
        imageView.setImageResource(resId);
        return this;
    }

    /**
     * 设置 ImageView 的 Bitmap，传 null 清空图片
     */
    public CommonListViewHolder setImageForView(int id, Bitmap bitmap) {
        ImageView imageView = getView(id);
        imageView.setImageBitmap(bitmap);
        return this;
    }

    /**
     * 设置CheckBox选中状态
     */
    public CommonListViewHolder setCheckForCheckBox(int id, boolean checked) {
        CheckBox checkBox = getView(id);
        checkBox.setChecked(checked);
        return this;
    }

    public CommonListViewHolder setVisibility(int id, int visibility) {
        View view = getView(id);
        view.setVisibility(visibility);
        return this;
    }

    public CommonListViewHolder setOnClickListener(int id, View.OnClickListener onClickListener) {
        View view = getView(id);
        view.setOnClickListener(onClickListener);
        return this;
    }

    public CommonListViewHolder setOnTouchListener(int id, View.OnTouchListener onTouchListener) {
        View view = getView(id);
        view.setOnTouchListener(onTouchListener);
        return this;
    }
}
