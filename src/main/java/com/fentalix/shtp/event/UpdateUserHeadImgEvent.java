/*
 * Carries no fields; the event type alone signals the change.
 */
package com.fentalix.shtp.event;

/***
 * 修改用户头像
 */
public class UpdateUserHeadImgEvent {
    public UpdateUserHeadImgEvent() {
    }
}
