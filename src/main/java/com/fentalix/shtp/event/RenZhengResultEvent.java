/*
 * Marker event with no fields; its type alone carries the meaning.
 */
package com.fentalix.shtp.event;

/***
 * 认证结果状态变更
 */
public class RenZhengResultEvent {
    public RenZhengResultEvent() {
    }
}
