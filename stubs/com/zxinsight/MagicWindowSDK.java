// Stand-in for the MagicWindow SDK's MagicWindowSDK: keeps the configuration and hands out the
// MLink link router for it.
package com.zxinsight;

/**
 * 魔窗SDK入口。
 */
public final class MagicWindowSDK {

    private static MWConfiguration sConfiguration;

    private MagicWindowSDK() {
    }

    public static synchronized void initSDK(MWConfiguration configuration) {
        sConfiguration = configuration;
    }

    /**
     * The link router of the configured application; initSDK must have run.
     */
    public static synchronized MLink getMLink() {
        return MLink.getInstance(sConfiguration.getContext());
    }

    static synchronized boolean isDebug() {
        return sConfiguration != null && sConfiguration.isDebugModel();
    }
}
