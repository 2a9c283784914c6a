// Stand-in for veinhorn's DefaultImageLoader (not served): shows a bitmap the app already holds.
package com.veinhorn.scrollgalleryview.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 显示已有位图。
 */
public class DefaultImageLoader implements MediaLoader {
    private final Bitmap mBitmap;

    public DefaultImageLoader(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    @Override
    public void loadMedia(Context context, ImageView imageView) {
        imageView.setImageBitmap(mBitmap);
    }

    @Override
    public void loadThumbnail(Context context, ImageView thumbnailView) {
        thumbnailView.setImageBitmap(mBitmap);
    }
}
