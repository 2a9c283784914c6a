// Stand-in for the MagicWindow SDK's MWConfiguration: the settings MagicWindowSDK.initSDK takes.
package com.zxinsight;

import android.content.Context;

/**
 * 魔窗SDK配置。
 */
public class MWConfiguration {

    private final Context mContext;
    private boolean mDebugModel;

    public MWConfiguration(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * In debug mode the link router logs each link it routes.
     */
    public MWConfiguration setDebugModel(boolean debugModel) {
        mDebugModel = debugModel;
        return this;
    }

    /**
     * Which share SDK the SDK's own share pages use. Those pages are not rebuilt, so the value is
     * not kept.
     */
    public MWConfiguration setSharePlatform(int sharePlatform) {
        return this;
    }

    Context getContext() {
        return mContext;
    }

    boolean isDebugModel() {
        return mDebugModel;
    }
}
