// Stand-in for ExoPlayer 2.9's Player interface: the playback states and the listener that
// SimpleExoPlayer (here backed by android.media.MediaPlayer) reports them to.
package com.google.android.exoplayer2;

/**
 * 播放器状态与监听。
 */
public interface Player {

    /** Nothing to play: not prepared, released, or failed. */
    int STATE_IDLE = 1;
    /** Preparing the media. */
    int STATE_BUFFERING = 2;
    /** Ready to play (playing when playWhenReady is set). */
    int STATE_READY = 3;
    /** Played to the end. */
    int STATE_ENDED = 4;

    interface EventListener {
        /**
         * Called when playWhenReady or the playback state changes.
         */
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }
    }
}
