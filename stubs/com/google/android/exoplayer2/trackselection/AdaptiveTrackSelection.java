// Stand-in for ExoPlayer 2.9's AdaptiveTrackSelection: only its Factory, which the track selector
// is built from. The MediaPlayer behind SimpleExoPlayer plays single-rendition media and picks its
// own tracks, so there is no bandwidth-driven switching to configure.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

/**
 * 自适应码率选择。
 */
public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static final class Factory {

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
