/*
 * Shows up to three photos of a non-motor-vehicle violation in a zoomable gallery. initData starts
 * the request, sending the inherited key_bundle_flags value as wfbh. On success the JSON reply
 * goes to a worker thread, which decodes the Base64 photo fields into three Bitmap fields. It then
 * signals the handler with 1 if any bitmap decoded, or 0 otherwise. The handler closes the loading
 * indicator and, for 1, adds each non-null bitmap to the gallery in order. A failed request closes
 * the loading indicator and shows the message as a toast.
 */
package com.fentalix.shtp.activity.illegalhandle;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.fentalix.shtp.R;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.network.BaseCallCallback;
import com.fentalix.shtp.network.NetworkClient;
import com.fentalix.shtp.util.ImageUtil;
import com.fentalix.shtp.util.Utils;
import com.fentalix.shtp.vo.NonVehIllegalImgVo;
import com.veinhorn.scrollgalleryview.MediaInfo;
import com.veinhorn.scrollgalleryview.ScrollGalleryView;
import com.veinhorn.scrollgalleryview.loader.DefaultImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述:非机动车违法查询照片显示<br>
 */
public class PedestrianIllegalImgShowActivity extends BaseActivity {

    private ScrollGalleryView scrollGalleryView;

    /**
     * Written by the worker thread and read by the handler once the message arrives; null means
     * the matching photo field was empty or did not decode.
     */
    private Bitmap img1 = null;
    private Bitmap img2 = null;
    private Bitmap img3 = null;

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
        scrollGalleryView =  (ScrollGalleryView) findViewById(R.id.scroll_gallery_view);
        scrollGalleryView
                .setThumbnailSize(200)
                .setZoom(true)
                .setFragmentManager(getSupportFragmentManager());
    }

    /**
     * queryIllegalImg: 非机动车违法照片
     */
    private void queryIllegalImg() {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("wfbh", key_bundle_flags);
        NetworkClient.getAPI().selectIllegalImg(NetworkClient.getBodyString(params))
                .enqueue(new BaseCallCallback(mContent, new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String message) {
                startThread(message);
            }

            @Override
            public void failure(String message) {
                closeLoading();
                Utils.showToast(mContent,message);
            }
        }).callCallback);
    }

    /**
     * startThread: 多线程解析Bitmap
     *
     * @param message
     */
    private void startThread(final String message) {
        // Parsing and decoding run on a new thread, and the results reach the gallery only through
        // the handler message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NonVehIllegalImgVo illegalImg = new Gson().fromJson(message, NonVehIllegalImgVo.class);
                // Gson yields null here for an empty reply, which takes the same path as no
                // photos: message 0.
                if (illegalImg != null){
                    if (!TextUtils.isEmpty(illegalImg.getZp1())){
                        img1 = ImageUtil.base64ToBitmapOom(illegalImg.getZp1());
                    }
                    if (!TextUtils.isEmpty(illegalImg.getZp2())){
                        img2 = ImageUtil.base64ToBitmapOom(illegalImg.getZp2());
                    }
                    if (!TextUtils.isEmpty(illegalImg.getZp3())){
                        img3 = ImageUtil.base64ToBitmapOom(illegalImg.getZp3());
                    }
                    // For example, if only zp2 decodes, img2 is set and message 1 adds one gallery
                    // item; if none decode, message 0 only closes the loading indicator.
                    if(img1 != null || img2 != null || img3 != null){
                        handler.sendEmptyMessage(1);
                    }else {
                        handler.sendEmptyMessage(0);
                    }
                }else {
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * handleMessage runs there and not on the worker.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    closeLoading();
                    break;
                case 1:
                    closeLoading();
                    if(img1 != null){
                        scrollGalleryView.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(img1)));
                    }
                    if (img2 != null){
                        scrollGalleryView.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(img2)));
                    }
                    if (img3 != null){
                        scrollGalleryView.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(img3)));
                    }
                    break;
            }
        }
    };
}
