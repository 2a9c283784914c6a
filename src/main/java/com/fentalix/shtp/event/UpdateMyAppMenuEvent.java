/*
 * Field-less marker event; the type itself is the whole signal.
 */
package com.fentalix.shtp.event;

/***
 * 更新我的应用菜单数据
 * */
public class UpdateMyAppMenuEvent {
    public UpdateMyAppMenuEvent() {
    }
}
