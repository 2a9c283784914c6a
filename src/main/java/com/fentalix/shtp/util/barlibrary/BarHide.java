package com.fentalix.shtp.util.barlibrary;

/**
 * 功能：隐藏bar
 */
public enum BarHide {
    /* ----- 设置特殊的flags ----- */
    FLAG_HIDE_STATUS_BAR,//隐藏状态栏
    FLAG_HIDE_NAVIGATION_BAR,//隐藏导航栏
    /**
     * Hides both bars at once, while the two flags above each hide only one.
     */
    FLAG_HIDE_BAR,//隐藏状态栏和导航栏
    FLAG_SHOW_BAR//显示状态栏和导航栏
}
