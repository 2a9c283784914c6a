/*
 * Drag-to-reorder rules for the MyAppsAdapter list. getMovementFlags reads the adapter's edit mode
 * on every touch, allowing drags in four directions only while editing and never allowing swipes;
 * onMove forwards the adapter positions to itemMove. While an item is dragged its status icon is
 * hidden, and clearView shows it again when the interaction ends.
 */
package com.fentalix.shtp.event;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalix.shtp.activity.main.MyAppsAdapter;

public class ItemDragHelperCallback extends ItemTouchHelper.Callback {
    private boolean mEdit;
    private MyAppsAdapter mAdapter;

    public ItemDragHelperCallback() {
    }

    /**
     * Not reached through swiping, because the swipe flags are always zero.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Also caches the adapter for onMove; ItemTouchHelper asks for flags before a drag can
        // start.
        mAdapter = (MyAppsAdapter) recyclerView.getAdapter();
        mEdit = mAdapter.isEditMode;
        if (mEdit) {
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                    ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
             int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
        // Zero flags disable both drag and swipe outside edit mode.
        return 0;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();//得到当拖拽的viewHolder的Position
        int toPosition = target.getAdapterPosition();//拿到拖拽到的目标item的Position
        mAdapter.itemMove(fromPosition, toPosition);
        // Returning true tells ItemTouchHelper the move was applied.
        return true;
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView,
                                        RecyclerView.ViewHolder viewHolder,
                                        float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDrawOver(c, recyclerView, viewHolder, dX,
                dY, actionState, isCurrentlyActive);
        if (dX != 0 && dY != 0 || isCurrentlyActive) {
            mAdapter = (MyAppsAdapter) recyclerView.getAdapter();
            mEdit = mAdapter.isEditMode;
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // The state check also guards the cast, since the idle state passes a null holder.
        if (ItemTouchHelper.ACTION_STATE_DRAG == actionState) {
            MyAppsAdapter.FeaturesViewHolder holder = (MyAppsAdapter.FeaturesViewHolder) viewHolder;
            holder.ivStatus.setVisibility(View.GONE);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        MyAppsAdapter.FeaturesViewHolder holder = (MyAppsAdapter.FeaturesViewHolder) viewHolder;
        // Restores the icon hidden in onSelectedChanged; the holder must be a FeaturesViewHolder.
        holder.ivStatus.setVisibility(View.VISIBLE);
    }
}
