/*
 * Fetches the photos for one violation record and shows them in a zoomable scroll gallery.
 * onAfterCreate sets the toolbar title, prepares the gallery and sends a vehVioImg request whose
 * xh parameter is the inherited key_json. On success, a worker thread parses the JSON, decodes up
 * to three base64 images into img1–img3 and posts message 1 or 0 to the handler. The handler runs
 * on the main thread, closes the loading indicator and adds each decoded bitmap to the gallery.
 * The bitmap fields are shared between the two threads: they are written before the message is
 * sent and read only when it arrives.
 */
package com.fentalix.shtp.ui.query;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.fentalix.shtp.AppSingleton;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.DateUtil;
import com.fentalix.shtp.util.ImageUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.IllegalImgVo;
import com.veinhorn.scrollgalleryview.MediaInfo;
import com.veinhorn.scrollgalleryview.ScrollGalleryView;
import com.veinhorn.scrollgalleryview.loader.DefaultImageLoader;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 违法照片
 */

public class IllegalPicShowActivity extends BaseActivity {


    private static final String TAG = "IllegalPicShowActivity";
    public static final String tag_1 = "违法照片";


    /**
     * Static, so it is shared by all instances; setData writes it from outside, and startThread
     * replaces it with the parsed response.
     */
    private static IllegalImgVo illegalImgVo;

    private ScrollGalleryView scrollGalleryView;


    public static void setData(IllegalImgVo data) {
        illegalImgVo = data;
    }

    @Override
    protected void setContentView() {
        super.setContentView(R.layout.activity_illegal_pic_show);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        initActionById(getWindow().getDecorView());
        setToobar_title(tag_1);

        initViews();
        queryData();
    }

    private void initViews() {
        scrollGalleryView = (ScrollGalleryView) findViewById(R.id.scroll_gallery_view);
        // Thumbnails are 200 pixels, pinch zoom is on, and the gallery pages need the support
        // fragment manager to be attached.
        scrollGalleryView.setThumbnailSize(200)
                .setZoom(true)
                .setFragmentManager(getSupportFragmentManager());
    }

    private void queryData() {

        // The indicator stays up until either the failure callback or the handler closes it.
        showLoading();

        Map<String, Object> map = new HashMap();
        map.put("xh", key_json);//序号
        map.put("userToken", AppSingleton.getInstance().getToken());
        map.put("qqsj", DateUtil.getDate());
        map.put("username", AppSingleton.getInstance().getPhone());

        // The map is turned into a request body by getBodyString, and enqueue runs the call
        // asynchronously.
        Call<ResponseBody> call = NetworkClient.getAPI().vehVioImg(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {

            @Override
            public void success(String message) {
                // Decoding base64 images can be slow, so it is done off the main thread.
                startThread(message);
            }

            @Override
            public void failure(String message) {

                closeLoading();
                Utils.showToast(mContent, message);
            }
        }).callCallback);

    }


    /**
     * 主线程通知
     */
    Handler handler = new Handler() {
        // The no-argument Handler is bound to the looper of the thread that creates it, here the
        // activity's main thread, so gallery updates happen on the UI thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    closeLoading();
                    // Any subset of the three images may have decoded, so each is checked and
                    // added in the order img1, img2, img3.
                    if (img1 != null)
                        scrollGalleryView.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(img1)));

                    if (img2 != null)
                        scrollGalleryView.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(img2)));

                    if (img3 != null)
                        scrollGalleryView.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(img3)));
                    break;

                case 0:
                    closeLoading();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 开启线程进行数据的解析显示
     */
    private void startThread(final String message) {

        new Thread(new Runnable() {

            @Override
            public void run() {

                // A response that Gson parses to null sends message 0.
                illegalImgVo = new Gson().fromJson(message, IllegalImgVo.class);

                if (illegalImgVo != null) {

                    // A field is assigned only when its base64 string is present; a null decode
                    // result also counts as a missing image.
                    if (illegalImgVo.getImg1() != null) img1 = ImageUtil.base64ToBitmapOom(illegalImgVo.getImg1());
                    if (illegalImgVo.getImg2() != null) img2 = ImageUtil.base64ToBitmapOom(illegalImgVo.getImg2());
                    if (illegalImgVo.getImg3() != null) img3 = ImageUtil.base64ToBitmapOom(illegalImgVo.getImg3());

                    // Only when all three are null is the failure message sent, and then no
                    // gallery item is added.
                    if (img1 == null && img2 == null && img3 == null) {
                        //失败处理
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    Bitmap img1 = null, img2 = null, img3 = null;
}
