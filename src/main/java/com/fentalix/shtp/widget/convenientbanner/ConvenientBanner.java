/*
 * Shows a list of items as swipeable pages with a row of dots, and can loop and turn pages by
 * itself. setPages stores the holder creator and the list, attaches the adapter, rebuilds the dots
 * and jumps to the start page. BannerAdapter then asks the creator for a fresh Holder for each
 * page it instantiates. Pager positions are folded back to data indexes with position % size
 * before they reach the dots, the page listener or the click listener. The auto-turn Runnable and
 * dispatchTouchEvent share the canTurn and turning flags, so a touch pauses turning and lifting
 * the finger restarts it with the last interval.
 */
package com.fentalix.shtp.widget.convenientbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fentalix.shtp.widget.convenientbanner.holder.CBViewHolderCreator;
import com.fentalix.shtp.widget.convenientbanner.holder.Holder;
import com.fentalix.shtp.widget.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：ViewPager 加底部圆点指示器，可循环、可自动翻页。
 * 每页的视图由 setPages 传入的 CBViewHolderCreator 建出的 Holder 生成；
 * 回调里的 position 都是数据列表里的下标。
 */
public class ConvenientBanner<T> extends RelativeLayout {

    /**
     * 指示器的水平位置
     */
    public enum PageIndicatorAlign {
        ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
    }

    /**
     * With looping on, the pager holds this many copies of the data and starts in the middle, so
     * it can be swiped either way for a long time.
     */
    private static final int LOOP_MULTIPLE = 300;

    /**
     * After setPages this is never null, because a null list is replaced by an empty one. Each
     * modulo by its size is guarded by an isEmpty check, or by getCount returning 0.
     */
    private List<T> datas = new ArrayList<>();
    private CBViewHolderCreator<? extends Holder<T>> holderCreator;
    /**
     * Drawable ids for the dots. With no array, or fewer than two entries, no dots are built or
     * updated.
     */
    private int[] indicatorIds;
    /**
     * One dot per data item, index-aligned with datas and rebuilt by buildIndicators.
     */
    private final List<ImageView> indicators = new ArrayList<>();

    private CBViewPager viewPager;
    private LinearLayout indicatorLayout;
    private final BannerAdapter adapter = new BannerAdapter();

    private boolean canLoop = true;
    // canTurn: startTurning was called and not stopped; turning: the timer is running now (it
    // pauses while a finger is down).
    private boolean canTurn = false;
    private boolean turning = false;
    /**
     * Interval in ms, reused when a touch ends and turning restarts.
     */
    private long autoTurningTime;

    private OnItemClickListener onItemClickListener;
    private ViewPager.OnPageChangeListener onPageChangeListener;

    public ConvenientBanner(Context context) {
        super(context);
        init(context);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        viewPager = new CBViewPager(context);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        lp.bottomMargin = dp(10);
        lp.leftMargin = lp.rightMargin = dp(10);
        addView(indicatorLayout, lp);

        // In loop mode pager positions run up to size × 300, so each callback folds them into the
        // data range. For example, with 4 items pager position 602 is item 2; the scroll state is
        // passed through unchanged.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (onPageChangeListener != null && !datas.isEmpty()) {
                    onPageChangeListener.onPageScrolled(position % datas.size(), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // With no items there is nothing to map or highlight, and the modulo would divide
                // by zero.
                if (datas.isEmpty()) {
                    return;
                }
                int realPosition = position % datas.size();
                updateIndicator(realPosition);
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageSelected(realPosition);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * The list is kept, not copied: after changing its items call notifyDataSetChanged().
     */
    public ConvenientBanner<T> setPages(CBViewHolderCreator<? extends Holder<T>> holderCreator, List<T> datas) {
        this.holderCreator = holderCreator;
        this.datas = datas != null ? datas : new ArrayList<T>();
        // The adapter must be attached before setCurrentItem can reach the start page. The dots
        // are built from the current item at that moment and then follow onPageSelected.
        viewPager.setAdapter(adapter);
        buildIndicators();
        // Jumps without animation. In loop mode with 4 items this is page 600 of 1200, which is
        // item 0 with about 600 pages of room on either side.
        viewPager.setCurrentItem(firstItem(), false);
        return this;
    }

    /**
     * Rebuilds every page from the data list, e.g. after an item was replaced.
     */
    public void notifyDataSetChanged() {
        // getItemPosition returns POSITION_NONE, so the pager destroys and recreates every live
        // page. The dots are rebuilt because the list may have grown or shrunk.
        adapter.notifyDataSetChanged();
        buildIndicators();
    }

    /**
     * @param indicatorIds two drawables: [0] for the other pages, [1] for the current page
     */
    public ConvenientBanner<T> setPageIndicator(int[] indicatorIds) {
        // The dots are rebuilt at once, so this works before or after setPages.
        this.indicatorIds = indicatorIds;
        buildIndicators();
        return this;
    }

    public ConvenientBanner<T> setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams lp = (LayoutParams) indicatorLayout.getLayoutParams();
        // Each rule is either set or cleared with 0, so only the chosen alignment stays in effect.
        // init starts with CENTER_HORIZONTAL.
        lp.addRule(ALIGN_PARENT_LEFT, align == PageIndicatorAlign.ALIGN_PARENT_LEFT ? TRUE : 0);
        lp.addRule(ALIGN_PARENT_RIGHT, align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? TRUE : 0);
        lp.addRule(CENTER_HORIZONTAL, align == PageIndicatorAlign.CENTER_HORIZONTAL ? TRUE : 0);
        indicatorLayout.setLayoutParams(lp);
        return this;
    }

    /**
     * Distance in pixels between the indicator and the bottom of the banner.
     */
    public ConvenientBanner<T> setPageBottomMargins(int bottomMargin) {
        LayoutParams lp = (LayoutParams) indicatorLayout.getLayoutParams();
        lp.bottomMargin = bottomMargin;
        // Setting the params again makes the new margin take effect in the next layout.
        indicatorLayout.setLayoutParams(lp);
        return this;
    }

    /**
     * Looping is on by default. Changing it goes back to the first page.
     */
    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        // The page count switches between size and size × 300, so the adapter is refreshed before
        // the jump. Without looping firstItem is 0.
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(firstItem(), false);
    }

    /**
     * false stops the user from swiping; the pages still turn by code.
     */
    public void setManualPageable(boolean manualPageable) {
        viewPager.setCanScroll(manualPageable);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    /**
     * Positions passed to the listener are indexes in the data list.
     */
    public ConvenientBanner<T> setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
        return this;
    }

    /**
     * Turns to the next page every autoTurningTime ms until stopTurning(); a finger on the banner
     * pauses it.
     */
    public ConvenientBanner<T> startTurning(long autoTurningTime) {
        // Cancelling a running timer also removes its queued task, so repeated calls keep a single
        // task queued.
        if (turning) {
            stopTurning();
        }
        this.autoTurningTime = autoTurningTime;
        canTurn = true;
        turning = true;
        // The first turn comes after a full interval, not immediately.
        postDelayed(turnTask, autoTurningTime);
        return this;
    }

    public void stopTurning() {
        canTurn = false;
        turning = false;
        removeCallbacks(turnTask);
    }

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the chain whenever turning is off.
            if (!turning) {
                return;
            }
            int count = adapter.getCount();
            if (count > 0) {
                // At the last pager position it jumps back to firstItem without animation. Without
                // looping and with 3 items the order is 0 → 1 → 2 → 0. In loop mode the end comes
                // after size × 150 turns.
                int next = viewPager.getCurrentItem() + 1;
                if (next >= count) {
                    viewPager.setCurrentItem(firstItem(), false);
                } else {
                    viewPager.setCurrentItem(next, true);
                }
            }
            // The task reposts itself, so the single post from startTurning keeps turning going
            // until it is stopped or paused. With no items it keeps ticking without changing
            // pages.
            postDelayed(this, autoTurningTime);
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This runs before the pager sees the event, so any touch on the banner, the dots
        // included, pauses turning.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (canTurn) {
                // Only turning goes false while canTurn stays true, which is how the up and cancel
                // branch knows to restart.
                turning = false;
                removeCallbacks(turnTask);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_OUTSIDE) {
            if (canTurn) {
                // Restarts with a full delay counted from the finger lift, so a page does not turn
                // right after the user lets go.
                startTurning(autoTurningTime);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private int firstItem() {
        // size × 150 is the middle of the size × 300 pages and a multiple of size, so it maps to
        // data index 0. Returns 0 when not looping or when the list is empty.
        return canLoop && !datas.isEmpty() ? datas.size() * (LOOP_MULTIPLE / 2) : 0;
    }

    private void buildIndicators() {
        // Clearing first keeps repeated calls from setPages, setPageIndicator and
        // notifyDataSetChanged from stacking dots.
        indicatorLayout.removeAllViews();
        indicators.clear();
        if (indicatorIds == null || indicatorIds.length < 2) {
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(dp(3), 0, dp(3), 0);
            indicators.add(dot);
            indicatorLayout.addView(dot);
        }
        if (!datas.isEmpty()) {
            // Marks the dot of the page shown now, because a rebuild alone fires no page-selected
            // event.
            updateIndicator(viewPager.getCurrentItem() % datas.size());
        }
    }

    private void updateIndicator(int realPosition) {
        if (indicatorIds == null || indicatorIds.length < 2) {
            return;
        }
        for (int i = 0; i < indicators.size(); i++) {
            // indicatorIds[1] goes to the selected dot and [0] to all others. An index past the
            // last dot highlights none.
            indicators.get(i).setImageResource(i == realPosition ? indicatorIds[1] : indicatorIds[0]);
        }
    }

    private int dp(float value) {
        // Converts dp to pixels by screen density and truncates, e.g. 10 dp at density 2.0 is 20
        // px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Zero pages leaves the pager nothing to instantiate, which keeps the modulo in
            // instantiateItem from dividing by zero.
            if (datas.isEmpty()) {
                return 0;
            }
            // Loop mode repeats the data 300 times, e.g. 4 items give 1200 pages, so a loop lasts
            // only as long as those copies.
            return canLoop ? datas.size() * LOOP_MULTIPLE : datas.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new Holder filled with the item its position maps to, and the click
            // handler captures that data index.
            final int realPosition = position % datas.size();
            Holder<T> holder = holderCreator.createHolder();
            View view = holder.createView(container.getContext());
            holder.UpdateUI(container.getContext(), realPosition, datas.get(realPosition));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(realPosition);
                    }
                }
            });
            // The pager expects the page to be added here. destroyItem removes it again, and since
            // the view itself is the key object, isViewFromObject compares by identity.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is rebuilt on notifyDataSetChanged, so replaced items show at once.
            return POSITION_NONE;
        }
    }

    /**
     * ViewPager whose swiping can be switched off.
     */
    private static class CBViewPager extends ViewPager {
        private boolean canScroll = true;

        CBViewPager(Context context) {
            super(context);
        }

        void setCanScroll(boolean canScroll) {
            this.canScroll = canScroll;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // When swiping is off, both methods return false, so the pager never moves on a swipe,
            // while setCurrentItem still turns pages.
            return canScroll && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return canScroll && super.onTouchEvent(ev);
        }
    }
}
