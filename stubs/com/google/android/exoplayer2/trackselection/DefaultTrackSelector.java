// Stand-in for ExoPlayer 2.9's DefaultTrackSelector: the argument ExoPlayerFactory takes. Track
// choice is left to android.media.MediaPlayer, so it holds nothing.
package com.google.android.exoplayer2.trackselection;

/**
 * 轨道选择器。
 */
public class DefaultTrackSelector {

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
    }
}
