/*
 * Contract for a screen to report its layout id, initialize data and bind listeners.
 */
package com.fentalix.shtp.base;

import android.os.Bundle;

public interface IView {

    /**
     * 此方法用于初始化数据
     */
    void initData(Bundle savedInstanceState);

    /**
     * 返回布局资源id
     */
    int getLayoutId();

    /**
     * 可以在这里面进行一些控件监听
     */
    void bindView();

}
