/*
 * A facade over CustomPopuWindow.Builder. Each call to with(activity) builds a new ActionSheet
 * that wraps the builder field of CustomPopuWindow.getInstance(activity). Every method of the
 * nested Builder forwards to one popup method and returns itself for chaining, except show, which
 * returns nothing and so must come last. The item listener is adapted to the popup's own listener
 * type, with the same three arguments passed through.
 */
package com.fentalix.shtp.widget;

import android.app.Activity;
import android.view.View;

/**
 * 长按菜单，和 CustomPopuWindow 相同，只是方法名不同：
 * ActionSheet.with(activity).builder.setAnchor(view, position).setItems(items)
 * .setTouchPoint(x, y).setOnItemSelectListener(l).show();
 */
public class ActionSheet {
    /**
     * Public and final, so callers chain from the field directly, as in with(activity).builder.
     */
    public final Builder builder;

    private ActionSheet(Activity activity) {
        // Wraps the popup builder that getInstance hands back; this class keeps no other state of
        // its own.
        builder = new Builder(CustomPopuWindow.getInstance(activity).builder);
    }

    public static ActionSheet with(Activity activity) {
        return new ActionSheet(activity);
    }

    public interface ItemSelectListener {
        /**
         * @param view     the anchor passed to setAnchor
         * @param position the position passed to setAnchor
         * @param tag      the index of the tapped item
         */
        void onItemSelect(View view, int position, int tag);
    }

    public static class Builder {
        private final CustomPopuWindow.Builder popup;

        private Builder(CustomPopuWindow.Builder popup) {
            this.popup = popup;
        }

        public Builder setAnchor(View view, int position) {
            // The position is stored with the view and later comes back as the listener's position
            // argument.
            popup.bindView(view, position);
            return this;
        }

        public Builder setItems(String[] items) {
            popup.setPopupItemList(items);
            return this;
        }

        /**
         * Screen coordinates of the touch.
         */
        public Builder setTouchPoint(int x, int y) {
            popup.setPointers(x, y);
            return this;
        }

        public Builder setOnItemSelectListener(final ItemSelectListener listener) {
            // Wraps the listener so the popup's (v, index, which) arguments arrive as (view,
            // position, tag).
            popup.setOnPopuListItemClickListener(new CustomPopuWindow.OnPopuListItemClickListener() {
                @Override
                public void onPopuListItemClick(View v, int index, int which) {
                    // With a null listener, taps still reach the wrapper but are ignored rather
                    // than throwing.
                    if (listener != null) {
                        listener.onItemSelect(v, index, which);
                    }
                }
            });
            return this;
        }

        public void show() {
            // Returns void, so it ends the chain; anything set after show is not part of that
            // call.
            popup.show();
        }
    }
}
