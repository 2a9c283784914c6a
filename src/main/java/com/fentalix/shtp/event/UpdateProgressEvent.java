/*
 * Carries a video upload progress value, given as a percentage.
 */
package com.fentalix.shtp.event;

/***
 * 视频上传进度（百分比）
 */
public class UpdateProgressEvent {
    private int progress;

    public UpdateProgressEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
