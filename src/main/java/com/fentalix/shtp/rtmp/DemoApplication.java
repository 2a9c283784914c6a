/*
 * Forwards Tencent live SDK log output to Android's Log by registering the application object as
 * the SDK's base listener when the app starts.
 */
package com.fentalix.shtp.rtmp;

import android.app.Application;
import android.util.Log;

import com.tencent.rtmp.ITXLiveBaseListener;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXLivePusher;

public class DemoApplication extends Application implements ITXLiveBaseListener {

    @Override
    public void onCreate() {
        super.onCreate();
        // Set in onCreate so SDK messages logged after startup reach OnLog.
        TXLiveBase.getInstance().listener = this;
        // The returned version string is not used.
        TXLivePusher.getSDKVersion();
    }

    @Override
    public void OnLog(int level, String module, String log) {
        // SDK log levels: 1 error, 2 warning, 3 info, 4 debug
        switch (level) {
            case 1:
                Log.e(module, log);
                break;
            case 2:
                Log.w(module, log);
                break;
            case 3:
                Log.i(module, log);
                break;
            case 4:
                Log.d(module, log);
                break;
            // Any level outside 1 to 4 is logged at debug priority, the same as level 4.
            default:
                Log.d(module, log);
                break;
        }
    }
}
