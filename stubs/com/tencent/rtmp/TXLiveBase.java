// Stand-in for the Tencent live SDK's TXLiveBase: the process-wide SDK object whose listener
// receives the SDK's log lines.
package com.tencent.rtmp;

/**
 * SDK全局对象。
 */
public class TXLiveBase {
    private static final TXLiveBase INSTANCE = new TXLiveBase();

    /** Gets the SDK's log lines; null sends them nowhere. */
    public ITXLiveBaseListener listener;

    private TXLiveBase() {
    }

    public static TXLiveBase getInstance() {
        return INSTANCE;
    }
}
