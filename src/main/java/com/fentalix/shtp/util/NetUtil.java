/*
 * Reports whether the device's active network is a connected Wi-Fi link, using
 * ConnectivityManager's active NetworkInfo.
 */
package com.fentalix.shtp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetUtil {

    /**
     * 当前连接是否为 Wi-Fi；没有网络或移动网络时返回 false
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null; treating that as not Wi-Fi spares callers a null
        // check.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
