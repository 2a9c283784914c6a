// Stand-in for the Tencent live SDK's TXLivePusher: only the SDK version query. Streaming out
// (pushing) is a service that is not rebuilt here.
package com.tencent.rtmp;

/**
 * 推流器（仅版本查询）。
 */
public class TXLivePusher {

    /**
     * Version of this stand-in as {major, minor, patch}.
     */
    public static int[] getSDKVersion() {
        return new int[]{1, 0, 0};
    }
}
