/*
 * Fetches up to three photos for one violation number and shows them in a swipeable gallery.
 * initData shows a loading indicator and sends the request with key_bundle_flags as wfbh. On
 * success, a worker thread parses the JSON and Base64-decodes the photos into the three Bitmap
 * fields, then messages the main-thread Handler, which closes the indicator and adds the decoded
 * images. On failure, the indicator closes and the message is shown as a toast.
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

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 非机动车违法照片。
 */

public class NonVehIllegalImgShowActivity extends BaseActivity{

    private ScrollGalleryView scrollGalleryView;

    /**
     * The worker thread in startThread writes these and the handler reads them after its message;
     * a slot stays null when its photo field is empty, so only decoded photos reach the gallery.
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
        //设置topbar标题
        setToobar_title("违法照片");
        initViews();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        queryIllegalImg();
    }

    private void initViews(){
        scrollGalleryView = (ScrollGalleryView) findViewById(R.id.scroll_gallery_view);
        // Thumbnail size 200 and zoom on; the fragment manager is set here so it is in place
        // before the handler calls addMedia.
        scrollGalleryView.setThumbnailSize(200)
                .setZoom(true)
                .setFragmentManager(getSupportFragmentManager());
    }

    /**
     * 查找非机动车违法照片
     */
    private void queryIllegalImg(){
        showLoading();
        Map<String,String> map = new HashMap<>();
        // The violation number comes from the inherited key_bundle_flags field, and this one-entry
        // map becomes the request body string.
        map.put("wfbh",key_bundle_flags);
        Call<ResponseBody> call = NetworkClient.getAPI().selectIllegalImg(NetworkClient.getBodyString(map));
        call.enqueue(new BaseCallCallback(mContent,new BaseCallCallback.InterfaceCall() {
            @Override
            public void success(String message) {
                //非机动车违法照片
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
     * Base64 decoding of up to three images runs off the main thread; only the handler touches the
     * views.
     */
    private void startThread(final String message){
        new Thread(new Runnable() {
            @Override
            public void run() {
                NonVehIllegalImgVo illegalImg = new Gson().fromJson(message,NonVehIllegalImgVo.class);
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
                    // Sends message 1 if at least one photo decoded; for example, only zp2 filled
                    // gives img2 alone. Otherwise it sends 0, which just closes the loading
                    // indicator with no toast.
                    if (img1 !=null || img2!=null || img3!=null) {
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                }else {
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Created with no Looper argument, so it binds to the main thread that constructs the
     * activity, which lets handleMessage update views.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    closeLoading();
                    break;
                case 1:
                    closeLoading();
                    if (img1!=null){
                        // Adds img1, img2 and img3 in that order, skipping null slots.
                        scrollGalleryView.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(img1)));
                    }
                    if (img2!=null){
                        scrollGalleryView.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(img2)));
                    }
                    if (img3!=null) {
                        scrollGalleryView.addMedia(MediaInfo.mediaLoader(new DefaultImageLoader(img3)));
                    }
                    break;
            }
        }
    };
}
