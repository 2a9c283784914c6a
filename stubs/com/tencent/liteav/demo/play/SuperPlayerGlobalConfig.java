// Stand-in for the Tencent SuperPlayer's SuperPlayerGlobalConfig: settings shared by every
// SuperPlayerView in the process.
package com.tencent.liteav.demo.play;

/**
 * 播放器全局配置。
 */
public class SuperPlayerGlobalConfig {
    private static final SuperPlayerGlobalConfig INSTANCE = new SuperPlayerGlobalConfig();

    /** Render mode: fill the view (cropping). */
    public static final int RENDER_MODE_FILL_SCREEN = 0;
    /** Render mode: keep the video's aspect ratio inside the view. */
    public static final int RENDER_MODE_ADJUST_RESOLUTION = 1;

    /** Whether the player may go to a floating window (play mode 3). */
    public boolean enableFloatWindow = true;
    /** Position and size of the floating window. */
    public TXRect floatViewRect = new TXRect();
    /** How many played videos to keep cached. */
    public int maxCacheItem = 5;
    /** Whether to decode in hardware. */
    public boolean enableHWAcceleration = true;
    /** RENDER_MODE_FILL_SCREEN or RENDER_MODE_ADJUST_RESOLUTION. */
    public int renderMode = RENDER_MODE_ADJUST_RESOLUTION;

    public static SuperPlayerGlobalConfig getInstance() {
        return INSTANCE;
    }

    public static final class TXRect {
        public int x;
        public int y;
        public int width;
        public int height;
    }
}
