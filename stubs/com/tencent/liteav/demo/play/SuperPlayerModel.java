// Stand-in for the Tencent SuperPlayer's SuperPlayerModel: what SuperPlayerView.playWithModel
// plays.
package com.tencent.liteav.demo.play;

/**
 * 播放内容：标题和地址。
 */
public class SuperPlayerModel {
    /** Shown over the top of the video. */
    public String title;
    /** Address of the video (http(s), file or content URI). */
    public String url;
}
