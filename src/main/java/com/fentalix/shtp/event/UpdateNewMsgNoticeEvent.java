/*
 * Marker event without data; only its type distinguishes it.
 */
package com.fentalix.shtp.event;

/***
 * 更新最新一条消息通知
 */
public class UpdateNewMsgNoticeEvent {
    public UpdateNewMsgNoticeEvent() {
    }
}
