// Stand-in for veinhorn's MediaLoader (not served): puts a gallery entry's picture into a view.
package com.veinhorn.scrollgalleryview.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * 图片加载。
 */
public interface MediaLoader {
    void loadMedia(Context context, ImageView imageView);

    void loadThumbnail(Context context, ImageView thumbnailView);
}
