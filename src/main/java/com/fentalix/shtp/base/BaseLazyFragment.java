/*
 * Turns visibility hints into three callbacks. onLazyFirstLoad fires the first time the fragment
 * becomes visible, then onLazyFragmentVisible and onLazyFragmentInVisible fire on later changes.
 * Hints that arrive before the view exists are ignored. initData covers a fragment that is already
 * visible when it is created.
 */
package com.fentalix.shtp.base;

import android.os.Bundle;

public abstract class BaseLazyFragment extends BaseFragment {

    private static final String TAG = "BaseLazyFragment";

    private boolean isFirstVisible = true;
    private boolean isFragmentVisible = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        // Before onCreateView sets rootView, hints are skipped, and initData handles the first
        // load instead.
        if (rootView == null) {
            return;
        }

        isFragmentVisible = isVisibleToUser;

        if (isFirstVisible && isVisibleToUser) {
            onLazyFirstLoad();
            isFirstVisible = false;
        } else if (isVisibleToUser) {
            onLazyFragmentVisible();
        } else {
            onLazyFragmentInVisible();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        initVariable();
    }

    @Override
    public void initData(Bundle bundle) {

        // Acts only when the fragment is already visible at creation. A first load here clears
        // isFirstVisible, so a later hint triggers onLazyFragmentVisible rather than a second
        // first load.
        if (getUserVisibleHint()) {
            isFragmentVisible = true;
            if (isFirstVisible) {
                onLazyFirstLoad();
                isFirstVisible = false;
            } else if (isFragmentVisible) {
                onLazyFragmentVisible();
            } else {
                onLazyFragmentInVisible();
            }
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Resetting here means that if this instance is shown again, it does its first load again.
        initVariable();
    }

    /**
     * 初始化var变量（自定义）
     * 通过代码清晰的知道在何时重置了Fragment状态
     */
    private void initVariable() {
        isFirstVisible = true;
        isFragmentVisible = false;
    }

    /**
     * 第一次可见（可做一些初始化操作）
     */
    protected abstract void onLazyFirstLoad();

    /**
     * 对用户可见
     */
    protected void onLazyFragmentVisible() {}

    /**
     * 对用户不可见
     */
    protected void onLazyFragmentInVisible() {}
}
