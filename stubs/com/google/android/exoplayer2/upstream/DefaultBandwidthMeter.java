// Stand-in for ExoPlayer 2.9's DefaultBandwidthMeter: the argument the adaptive selection factory
// takes. MediaPlayer measures nothing for the app, so it holds nothing.
package com.google.android.exoplayer2.upstream;

/**
 * 带宽估算。
 */
public final class DefaultBandwidthMeter {

    public DefaultBandwidthMeter() {
    }
}
