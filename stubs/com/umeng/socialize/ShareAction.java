// Stand-in for the Umeng share SDK's ShareAction. The share services and the platforms' client
// SDKs are not rebuilt, so a share cannot reach any platform: share() reports onStart and then
// onError, as the SDK does on a device without the platform's app.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 一次分享操作。
 */
public class ShareAction {

    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    /**
     * The text to share. It has nowhere to go here, so it is not kept.
     */
    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Reports the outcome to the callback: no client for the platform is available here.
     */
    public void share() {
        if (mListener == null) {
            return;
        }
        mListener.onStart(mPlatform);
        mListener.onError(mPlatform, new Throwable("no " + mPlatform + " client installed"));
    }
}
