// Stand-in for ExoPlayer 2.9's ExtractorMediaSource: the media URI to play together with the data
// source settings (user agent) the player opens it with.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

/**
 * 单个媒体文件的播放源。
 */
public final class ExtractorMediaSource {

    private final Uri mUri;
    private final DefaultDataSourceFactory mDataSourceFactory;

    private ExtractorMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory) {
        mUri = uri;
        mDataSourceFactory = dataSourceFactory;
    }

    public Uri getUri() {
        return mUri;
    }

    /**
     * User agent for network media, or null.
     */
    public String getUserAgent() {
        return mDataSourceFactory.getUserAgent();
    }

    public static final class Factory {
        private final DefaultDataSourceFactory mDataSourceFactory;

        public Factory(DefaultDataSourceFactory dataSourceFactory) {
            mDataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, mDataSourceFactory);
        }
    }
}
