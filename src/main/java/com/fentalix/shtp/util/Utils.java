/*
 * App-wide helpers: toasts and the identity-verification prompt, app and device information
 * (version, build fields, IMEI/IMSI, IPv4 address), process and notification state, and location.
 * getLocation checks the system location switches first and only then starts LocationUtil. Its
 * AMap callback is adapted to the local listener, with null meaning failure, and saveLocation
 * turns such a Location into the JSON string pages expect.
 */
package com.fentalix.shtp.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.fentalix.shtp.MyApplication;
import com.fentalix.shtp.R;
import com.fentalix.shtp.activity.setup.MyInfoActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.vo.vo_pst.PhoneInfo;
import com.fentalix.shtp.widget.CommonDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

/**
 * 常用工具：提示、版本与手机信息、定位、实人认证提示等
 */
public class Utils {

    /**
     * 定位结果回调；定位失败时 location 为 null
     */
    public interface onLocationChangedListener {
        /**
         * Receives an AMapLocation, which is a Location, on success, or null on any failure, so
         * implementations must handle null.
         */
        void onLocationChanged(Location location);
    }

    /**
     * 显示短提示，内容为空时不显示
     */
    public static void showToast(Context context, String msg) {
        // A null context or empty message is dropped quietly instead of reaching Toast.makeText.
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 未实人认证时的提示框，确定后进入"我的信息"页面进行实人认证
     */
    public static void showAuthenticateDialog(final Context context) {
        // The same context builds the dialog and starts MyInfoActivity through BaseActivity.push,
        // so it must be able to show a window, such as an Activity.
        new CommonDialog(context, R.style.MyDialog)
                .setContent("该功能需要进行实人认证，是否继续？")
                .setListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        BaseActivity.push(context, MyInfoActivity.class);
                    }
                }).show();
    }

    /**
     * 程序版本名，如 "2.1.0"，取不到时返回 ""
     */
    public static String getAppVersion(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A missing package and a null versionName both produce "", so callers never get null.
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 程序包名
     */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 手机型号
     */
    public static String getPhoneType() {
        return Build.MODEL;
    }

    /**
     * 手机系统 SDK 版本号
     */
    public static String getPhoneVersionSdk() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss，同 DateUtil.getDate
     */
    public static String getDate() {
        return DateUtil.getDate();
    }

    /**
     * 不需要权限的手机信息：品牌、型号、系统版本、SDK 版本
     */
    public static PhoneInfo getBasePhoneInfo(PhoneInfo info) {
        // Fills the given object in place and returns it, so it can be chained with
        // getLimitPhoneInfo on the same PhoneInfo.
        info.setBrand(Build.BRAND);
        info.setModel(Build.MODEL);
        info.setOsVersion(Build.VERSION.RELEASE);
        info.setSdkVersion(String.valueOf(Build.VERSION.SDK_INT));
        return info;
    }

    /**
     * 需要读取手机状态权限的信息：IMEI、IMSI。没有权限或系统不允许读取时保持原值
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static PhoneInfo getLimitPhoneInfo(PhoneInfo info) {
        // Uses the application context, which is why the method takes no Context.
        TelephonyManager tm = (TelephonyManager) MyApplication.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return info;
        }
        try {
            // Without the phone-state permission, or where the system restricts device
            // identifiers, these calls throw SecurityException and the catch leaves the fields
            // unchanged. If only getSubscriberId throws, the IMEI is already set.
            info.setImei(tm.getDeviceId());
            info.setImsi(tm.getSubscriberId());
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 本机 IPv4 地址（非回环），取不到时返回 ""
     */
    public static String getIPAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces may return null when the device has no interfaces, which the
            // null check covers.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // Returns the first non-loopback IPv4 address in enumeration order and skips
                    // IPv6 addresses; with Wi-Fi and mobile both up, that order decides which one
                    // is returned.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 程序是否在前台
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        // The running-process list may be null, and on recent Android versions it holds only the
        // caller's own processes.
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only a process named exactly like the package counts, so a secondary process with a
            // suffix such as ":push" never matches.
            if (process.processName.equals(packageName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 通知权限是否打开
     */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * 是否安装了某个应用（查看其数据目录是否存在），如高德地图 com.autonavi.minimap
     */
    public static boolean isInstallByRead(String packageName) {
        return new File("/data/data/" + packageName).exists();
    }

    /**
     * 开始一次定位（高德定位，见 LocationUtil），结果通过 listener 返回。
     * @return 系统打开的定位方式（gps 或 network）；系统定位开关都关闭时返回 null，此时不会定位
     */
    public static String getLocation(Context context, final onLocationChangedListener listener) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        String provider;
        // GPS is preferred when both switches are on. The returned name only reports which switch
        // is on; the fix itself comes from AMap.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else {
            // With both switches off, no location is started and the listener is never called, so
            // the caller has to act on the null return.
            return null;
        }
        LocationUtil locationUtil = new LocationUtil(context, new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Only errorCode 0 is passed through; a null result or any other code is reported
                // as null, so listeners need one failure check.
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    listener.onLocationChanged(aMapLocation);
                } else {
                    listener.onLocationChanged(null);
                }
            }
        });
        // The method returns right after starting, and the result arrives later through the
        // listener.
        locationUtil.getLocation();
        return provider;
    }

    /**
     * 定位结果转为给页面的 JSON：{"longitude":"121.485082","latitude":"31.305546"}，location 为 null 时返回 null
     */
    public static String saveLocation(Location location) {
        if (location == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            // String.valueOf stores each coordinate as a JSON string rather than a number: a
            // longitude of 12.5 becomes "12.5".
            json.put("longitude", String.valueOf(location.getLongitude()));
            json.put("latitude", String.valueOf(location.getLatitude()));
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
