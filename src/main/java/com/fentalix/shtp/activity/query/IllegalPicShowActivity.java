/*
 * Fetches up to three violation photos for the record whose key is in key_bundle_flags and shows
 * them in a zoomable scrolling gallery. queryIllegalImg shows the loading indicator and sends the
 * request. On success, startThread parses the JSON and decodes the base64 images off the main
 * thread into img1–img3. It then sends message 1 (at least one image decoded) or 0 (none) to
 * handler. handler closes the loading indicator and adds the decoded images to scrollGalleryView,
 * which initViews must already have assigned.
 */
package com.fentalix.shtp.activity.query;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.ImageUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.IllegalImgVo;
import com.veinhorn.scrollgalleryview.MediaInfo;
import com.veinhorn.scrollgalleryview.ScrollGalleryView;
import com.veinhorn.scrollgalleryview.loader.DefaultImageLoader;

import java.util.HashMap;
import java.util.Map;

public class IllegalPicShowActivity extends BaseActivity {
    private static final String TAG = "IllegalPicShowActivity";
    private ScrollGalleryView scrollGalleryView;
    /**
     * Written by the worker thread in startThread before it sends message 1, then read by handler;
     * a null entry is skipped rather than shown as an empty page.
     */
    private Bitmap img1 = null, img2 = null, img3 = null;
    /**
     * Created with the no-argument constructor, so messages run on the thread that builds the
     * activity; the gallery is only touched there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Images are added in fixed order img1, img2, img3, so gallery positions follow
                // that order with gaps closed up.
                case 1:
                    closeLoading();
                    if (img1 != null)
                        scrollGalleryView.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(img1)));
                    if (img2 != null)
                        scrollGalleryView.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(img2)));
                    if (img3 != null)
                        scrollGalleryView.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(img3)));
                    break;
                // Nothing could be decoded: the indicator is closed, the gallery stays empty and
                // no message is shown.
                case 0:
                    closeLoading();
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_illegal_pic_show;
    }

    @Override
    public void bindView() {
        initActionById(getWindow().getDecorView());
        setToobar_title("违法照片");
        initViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        queryIllegalImg();
    }

    private void initViews() {
        scrollGalleryView = (ScrollGalleryView) findViewById(R.id.scroll_gallery_view);
        // The gallery shows its pages as fragments, so it needs the activity's support
        // FragmentManager before any media is added.
        scrollGalleryView.setThumbnailSize(200)
                .setZoom(true)
                .setFragmentManager(getSupportFragmentManager());
    }

    private void queryIllegalImg() {
        showLoading();
        Map<String, Object> map = new HashMap<>();
        // The request carries the value of key_bundle_flags under "xh", the single key of the
        // query.
        map.put("xh", key_bundle_flags);
        NetworkClient.getAPI().vehVioImg(NetworkClient.getBodyString(map)).enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String result) {
                // Parsing and base64 decoding can be heavy for large images, so they run on a
                // separate thread; the loading indicator stays until handler receives a message.
                startThread(result);
            }

            @Override
            public void failure(String message) {
                // On a network failure no thread starts, so the indicator is closed here and the
                // message is shown as a toast.
                closeLoading();
                Utils.showToast(mContent, message);
            }
        }).callCallback);
    }

    private void startThread(String result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                IllegalImgVo illegalImgVo = new Gson().fromJson(result, IllegalImgVo.class);
                // A null parse result, as Gson returns for empty input, ends in message 0.
                if (null != illegalImgVo) {
                    if (null != illegalImgVo.getImg1())
                        img1 = ImageUtil.base64ToBitmapOom(illegalImgVo.getImg1());
                    if (null != illegalImgVo.getImg2())
                        img2 = ImageUtil.base64ToBitmapOom(illegalImgVo.getImg2());
                    if (null != illegalImgVo.getImg3())
                        img3 = ImageUtil.base64ToBitmapOom(illegalImgVo.getImg3());
                    // One decoded image is enough to show the gallery; message 1 is sent only
                    // after all three fields are written.
                    if (img1 != null || img2 != null || img3 != null)
                        handler.sendEmptyMessage(1);
                    else
                        handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }
}
