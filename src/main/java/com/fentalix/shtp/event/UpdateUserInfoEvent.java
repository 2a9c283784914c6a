/*
 * Empty marker event; listeners react to its type, not its contents.
 */
package com.fentalix.shtp.event;

/***
 * 修改用户信息
 */
public class UpdateUserInfoEvent {
    public UpdateUserInfoEvent() {
    }
}
