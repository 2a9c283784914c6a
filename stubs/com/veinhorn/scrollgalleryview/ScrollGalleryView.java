// Stand-in for veinhorn's ScrollGalleryView (not served): a gallery of pictures, one shown large
// in a swipeable pager (zoomable when setZoom(true)) over a row of thumbnails; tapping a thumbnail
// shows that picture.
package com.veinhorn.scrollgalleryview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

/**
 * 可滑动的图片画廊。
 */
public class ScrollGalleryView extends LinearLayout {
    private final List<MediaInfo> mMedia = new ArrayList<>();
    private final ViewPager mPager;
    private final LinearLayout mThumbnails;
    private int mThumbnailSize = 100;
    private boolean mZoom;
    private FragmentManager mFragmentManager;

    public ScrollGalleryView(Context context) {
        this(context, null);
    }

    public ScrollGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mPager = new ViewPager(context);
        mPager.setId(View.generateViewId());
        mPager.setAdapter(new Pages());
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        HorizontalScrollView strip = new HorizontalScrollView(context);
        strip.setBackgroundColor(Color.BLACK);
        mThumbnails = new LinearLayout(context);
        mThumbnails.setGravity(Gravity.CENTER_VERTICAL);
        strip.addView(mThumbnails);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Side of each thumbnail in pixels. */
    public ScrollGalleryView setThumbnailSize(int size) {
        mThumbnailSize = size;
        return this;
    }

    /** Whether the large picture can be zoomed. */
    public ScrollGalleryView setZoom(boolean zoom) {
        mZoom = zoom;
        return this;
    }

    /** The real view shows its pages as fragments of this manager; here they are plain views. */
    public ScrollGalleryView setFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
        return this;
    }

    /** Appends a picture to the pager and its thumbnail to the row. */
    public ScrollGalleryView addMedia(MediaInfo media) {
        final int index = mMedia.size();
        mMedia.add(media);
        ImageView thumb = new ImageView(getContext());
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams lp = new LayoutParams(mThumbnailSize, mThumbnailSize);
        lp.setMargins(4, 4, 4, 4);
        mThumbnails.addView(thumb, lp);
        // The library passes its loader a callback to run once the picture has loaded; this stub
        // calls the loader with only the context and view, so nothing is told when the thumbnail
        // is ready.
        media.getLoader().loadThumbnail(getContext(), thumb);
        thumb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(index, true);
            }
        });
        mPager.getAdapter().notifyDataSetChanged();
        return this;
    }

    private class Pages extends PagerAdapter {
        @Override
        public int getCount() {
            return mMedia.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = mZoom ? new PhotoView(getContext()) : new ImageView(getContext());
            image.setBackgroundColor(Color.BLACK);
            if (!mZoom) {
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            mMedia.get(position).getLoader().loadMedia(getContext(), image);
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
