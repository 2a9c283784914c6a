// Stand-in for ExoPlayer 2.9's DataSpec: the URI of the data a data source opens.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

/**
 * 数据区间描述（此处只含URI）。
 */
public final class DataSpec {

    public final Uri uri;

    public DataSpec(Uri uri) {
        this.uri = uri;
    }
}
