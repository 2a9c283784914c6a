/*
 * Gives grid items equal gaps between columns and rows, with none on the outer edges. It splits
 * each column's share of the horizontal spacing between that column's left and right offsets.
 */
package com.fentalix.shtp.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格列表的间距：列与列、行与行之间留出相同的 spacing（像素），四周不留。
 * 每列分到的左右间距之和相同，所以各列宽度相等。
 */
public class GridDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public GridDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views being removed have no adapter position and get no offsets.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Any non-grid layout manager counts as one column, which gives zero side offsets and only
        // the top gap.
        int spanCount = 1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        }
        // The column is the position modulo the span count.
        int column = position % spanCount;
        // E.g. 4 columns and 20 px: left/right are 0/15, 5/10, 10/5, 15/0.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        // Positions below spanCount form the first row, which gets no top gap.
        if (position >= spanCount) {
            outRect.top = spacing;
        }
    }
}
