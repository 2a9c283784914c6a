// Stand-in for the handmark PullToRefresh library's PullToRefreshBase: a vertical LinearLayout
// around a refreshable view, with a header above and a footer below it kept out of sight. Pulling
// down at the top of the content (or up at its end) drags the header (footer) into view; releasing
// it past its height starts a refresh and calls the OnRefreshListener2, and onRefreshComplete()
// slides it away again.
package com.handmark.pulltorefresh.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载的基类。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Which pulls are allowed.
     */
    public enum Mode {
        /**
         * The library's Mode also has MANUAL_REFRESH_ONLY, which this stub lacks.
         */
        DISABLED,
        PULL_FROM_START,
        PULL_FROM_END,
        BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /**
     * Separate callbacks for a pull from the start (down) and from the end (up).
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2.0f;
    private static final int HEADER_HEIGHT_DP = 60;
    private static final int SMOOTH_SCROLL_MS = 200;

    private static final String TEXT_PULL_DOWN = "下拉刷新";
    private static final String TEXT_RELEASE_DOWN = "松开立即刷新";
    private static final String TEXT_REFRESHING = "正在刷新...";
    private static final String TEXT_PULL_UP = "上拉加载更多";
    private static final String TEXT_RELEASE_UP = "松开立即加载";
    private static final String TEXT_LOADING = "正在加载...";

    private final T mRefreshableView;
    private final TextView mHeaderView;
    private final TextView mFooterView;
    private final int mLoadingSize;
    private final int mTouchSlop;

    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mOnRefreshListener2;

    private boolean mBeingDragged;
    private boolean mPullFromStart;
    private boolean mRefreshing;
    private float mInitialY;
    private float mLastX;
    private float mLastY;
    private ValueAnimator mScrollAnimator;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    /**
     * XML attributes go only to LinearLayout and to createRefreshableView; the library also reads
     * its own ptr attributes such as ptrMode, which this stub ignores, so the mode stays
     * PULL_FROM_START until setMode is called.
     */
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLoadingSize = Math.round(HEADER_HEIGHT_DP * context.getResources().getDisplayMetrics().density);

        // The header and footer are plain TextViews, whereas the library shows a loading layout
        // with an image and a progress indicator.
        mHeaderView = createLoadingView(context, TEXT_PULL_DOWN);
        addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingSize));
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        mFooterView = createLoadingView(context, TEXT_PULL_UP);
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingSize));
        // Header and footer sit in the negative padding, just outside the visible area.
        setPadding(0, -mLoadingSize, 0, -mLoadingSize);
    }

    /**
     * Creates the wrapped view; called once, from the constructor.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the content is scrolled to its start, so a downward drag is a pull.
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * True when the content is scrolled to its end, so an upward drag is a pull.
     */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        if (mode != mMode) {
            mMode = mode;
            if (!mRefreshing) {
                scrollTo(0, 0);
            }
        }
    }

    /**
     * Only OnRefreshListener2 is accepted; the library also has an overload for the
     * single-callback OnRefreshListener.
     */
    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    /**
     * Ends the running refresh: the header/footer slides out of view.
     */
    public final void onRefreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            mHeaderView.setText(TEXT_PULL_DOWN);
            mFooterView.setText(TEXT_PULL_UP);
            smoothScrollTo(0);
        }
    }

    private static TextView createLoadingView(Context context, String text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.GRAY);
        view.setText(text);
        return view;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mBeingDragged = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && mBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = mLastY = event.getY();
                mLastX = event.getX();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                float dy = y - mLastY;
                float dx = event.getX() - mLastX;
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                    if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
                        mLastY = y;
                        mBeingDragged = true;
                        mPullFromStart = true;
                    } else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        mLastY = y;
                        mBeingDragged = true;
                        mPullFromStart = false;
                    }
                }
                break;
            default:
                break;
        }
        return mBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED) {
            return false;
        }
        if (mRefreshing) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch (e.g. empty content).
                mInitialY = mLastY = event.getY();
                mLastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    // Same decision as in onInterceptTouchEvent, for touches no child consumed.
                    float dy = event.getY() - mInitialY;
                    if (Math.abs(dy) > mTouchSlop) {
                        if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
                            mBeingDragged = true;
                            mPullFromStart = true;
                        } else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
                            mBeingDragged = true;
                            mPullFromStart = false;
                        }
                    }
                }
                if (mBeingDragged) {
                    mLastY = event.getY();
                    pullEvent();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    if (Math.abs(getScrollY()) >= mLoadingSize && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefreshing();
                    } else {
                        smoothScrollTo(0);
                    }
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Moves the header (footer) with the finger, at half the finger's distance.
     */
    private void pullEvent() {
        int scroll;
        if (mPullFromStart) {
            scroll = Math.round(Math.min(mInitialY - mLastY, 0) / FRICTION);
            mHeaderView.setText(-scroll >= mLoadingSize ? TEXT_RELEASE_DOWN : TEXT_PULL_DOWN);
        } else {
            scroll = Math.round(Math.max(mInitialY - mLastY, 0) / FRICTION);
            mFooterView.setText(scroll >= mLoadingSize ? TEXT_RELEASE_UP : TEXT_PULL_UP);
        }
        cancelScrollAnimation();
        scrollTo(0, scroll);
    }

    private void startRefreshing() {
        mRefreshing = true;
        if (mPullFromStart) {
            mHeaderView.setText(TEXT_REFRESHING);
            smoothScrollTo(-mLoadingSize);
        } else {
            mFooterView.setText(TEXT_LOADING);
            smoothScrollTo(mLoadingSize);
        }
        // The listener is called at once, while the header or footer is still sliding in; the
        // library waits for that scroll to finish before calling it.
        if (mOnRefreshListener2 != null) {
            if (mPullFromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private void smoothScrollTo(int y) {
        cancelScrollAnimation();
        if (getScrollY() == y) {
            return;
        }
        mScrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
        mScrollAnimator.setDuration(SMOOTH_SCROLL_MS);
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        mScrollAnimator.start();
    }

    private void cancelScrollAnimation() {
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
            mScrollAnimator = null;
        }
    }
}
