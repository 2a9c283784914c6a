// Stand-in for ExoPlayer 2.9's ExoPlayerFactory: makes the MediaPlayer-backed SimpleExoPlayer.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

/**
 * 播放器工厂。
 */
public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    /**
     * The platform player picks the tracks itself, so the selector is not consulted.
     */
    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector) {
        return new SimpleExoPlayer(context);
    }
}
