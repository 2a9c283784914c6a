// Stand-in for ExoPlayer 2.9's RawResourceDataSource: builds and opens rawresource:///<id> URIs
// for files in res/raw. open() checks that the resource exists and measures it; the
// MediaPlayer-backed player reads the file itself.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.net.Uri;

import java.io.IOException;

/**
 * res/raw资源数据源。
 */
public final class RawResourceDataSource {

    /** Scheme of the URIs built by buildRawResourceUri. */
    public static final String RAW_RESOURCE_SCHEME = "rawresource";

    /**
     * Thrown when a raw resource URI is malformed or names no resource.
     */
    public static class RawResourceDataSourceException extends IOException {
        public RawResourceDataSourceException(String message) {
            super(message);
        }

        public RawResourceDataSourceException(IOException cause) {
            super(cause);
        }
    }

    private final Resources mResources;
    private Uri mUri;

    public RawResourceDataSource(Context context) {
        mResources = context.getResources();
    }

    public static Uri buildRawResourceUri(int rawResourceId) {
        return Uri.parse(RAW_RESOURCE_SCHEME + ":///" + rawResourceId);
    }

    /**
     * Opens the resource named by the spec's URI and returns its length in bytes.
     */
    public long open(DataSpec dataSpec) throws RawResourceDataSourceException {
        Uri uri = dataSpec.uri;
        int resourceId;
        try {
            resourceId = Integer.parseInt(uri.getLastPathSegment());
        } catch (NumberFormatException | NullPointerException e) {
            throw new RawResourceDataSourceException("Resource identifier must be an integer: " + uri);
        }
        AssetFileDescriptor fd;
        try {
            fd = mResources.openRawResourceFd(resourceId);
        } catch (Resources.NotFoundException e) {
            throw new RawResourceDataSourceException("No raw resource " + uri);
        }
        if (fd == null) {
            throw new RawResourceDataSourceException("Resource is compressed: " + uri);
        }
        long length = fd.getLength();
        try {
            fd.close();
        } catch (IOException e) {
            throw new RawResourceDataSourceException(e);
        }
        mUri = uri;
        return length;
    }

    /**
     * The URI opened last, or null before a successful open().
     */
    public Uri getUri() {
        return mUri;
    }
}
