// Stand-in for the Tencent live SDK's ITXLiveBaseListener: receives the SDK's log lines (here
// those of the SuperPlayerView stand-in).
package com.tencent.rtmp;

/**
 * SDK日志回调。
 */
public interface ITXLiveBaseListener {
    /**
     * @param level 1 error, 2 warning, 3 info, 4 debug
     */
    void OnLog(int level, String module, String log);
}
