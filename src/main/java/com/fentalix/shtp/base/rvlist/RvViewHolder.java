/*
 * Row holder that inflates an item layout and finds child views by id, caching each lookup so
 * repeated binds skip findViewById. Each setter fetches a view through getView, applies one
 * property and returns the holder, so calls can be chained in onBindData.
 */
package com.fentalix.shtp.base.rvlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class RvViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> views;
    private View itemView;

    public RvViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        this.views = new SparseArray<>();
    }

    /**
     * 得到一个ViewHolder
     */
    public static <T extends RvViewHolder> T getHolder(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot is false: the parent only supplies layout params, and RecyclerView adds the
        // view itself.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        RvViewHolder holder = new RvViewHolder(itemView);
        // Always builds a plain RvViewHolder; the cast to T is unchecked.
        return (T) holder;
    }


    /**
     * 得到最顶层的ItemView
     */
    public View getItemView() {
        return itemView;
    }


    /**
     * 得到一个View，查找结果会被缓存
     */
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            // A missing id stores null, so that id is searched again on every call.
            views.put(viewId, view);
        }
        // Unchecked cast: the caller's target type must match the real view class, or a
        // ClassCastException occurs at the assignment.
        return (T) view;
    }


    /**
     * 设置TextView文字
     */
    public RvViewHolder setText(int id, String text) {
        TextView textView = getView(id);
        textView.setText(text);
        return this;
    }


    /**
     * 设置文字
     */
    public RvViewHolder setText(int id, int text) {
        // Here text is a string resource id, not a number to display.
        TextView textView = getView(id);
        textView.setText(text);
        return this;
    }


    /**
     * 设置图片资源
     */
    public RvViewHolder setImageView(int id, int resId) {
        ImageView imageView = getView(id);
        imageView.setImageResource(resId);
        return this;
    }


    /**
     * 设置 ImageVIew 的 Bitmap
     */
    public RvViewHolder setImageView(int id, Bitmap bitmap) {
        ImageView imageView = getView(id);
        imageView.setImageBitmap(bitmap);
        return this;
    }


    /**
     * 设置CheckBox按钮
     */
    public RvViewHolder setCheckBox(int id, boolean status) {
        CheckBox checkBox = getView(id);
        checkBox.setChecked(status);
        return this;
    }


    public RvViewHolder setVisibility(int id, int visibility) {
        View view = getView(id);
        view.setVisibility(visibility);
        return this;
    }

    public RvViewHolder setOnClickListener(int id, View.OnClickListener onClickListener) {
        View view = getView(id);
        view.setOnClickListener(onClickListener);
        return this;
    }
}
