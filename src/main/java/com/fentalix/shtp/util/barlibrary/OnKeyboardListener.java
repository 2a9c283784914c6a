package com.fentalix.shtp.util.barlibrary;

/**
 * 功能：监听键盘高度变化
 */
public interface OnKeyboardListener {
    /**
     * 软键盘显示回调
     * @param isPopup 软键盘是否显示
     * @param keyboardHeight 软键盘高度
     */
    void onKeyboardChange(boolean isPopup, int keyboardHeight);
}
