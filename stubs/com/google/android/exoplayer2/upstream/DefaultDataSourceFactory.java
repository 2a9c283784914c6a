// Stand-in for ExoPlayer 2.9's DefaultDataSourceFactory: the settings media is opened with. Only
// the user agent matters to the MediaPlayer behind SimpleExoPlayer (sent with http(s) requests).
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * 数据源工厂。
 */
public final class DefaultDataSourceFactory {

    private final String mUserAgent;

    /**
     * @param listener transfer listener; the stand-in reports no transfers, so it is not kept
     */
    public DefaultDataSourceFactory(Context context, String userAgent, Object listener) {
        mUserAgent = userAgent;
    }

    public String getUserAgent() {
        return mUserAgent;
    }
}
