// Stand-in for AndPermission 1.x's request builder, over the Android runtime-permission API.
// start() checks the permissions; when all are granted the callback gets onSucceed at once.
// Otherwise, from an activity, the rationale listener is asked first if the system says an
// explanation is due, and the missing permissions are requested from the system. The library
// reads the answer through its own permission activity; without that hook the answer here comes
// from checking the permissions again right after the request, so the callback always gets
// exactly one onSucceed or onFailed.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 一次权限申请。
 */
public class Request {

    private final Context mContext;
    private int mRequestCode;
    private String[] mPermissions = new String[0];
    private RationaleListener mRationaleListener;
    private PermissionListener mCallback;

    Request(Context context) {
        mContext = context;
    }

    public Request requestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public Request permission(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    public Request rationale(RationaleListener listener) {
        mRationaleListener = listener;
        return this;
    }

    public Request callback(PermissionListener callback) {
        mCallback = callback;
        return this;
    }

    public void start() {
        final List<String> denied = deniedPermissions();
        if (denied.isEmpty() || !(mContext instanceof Activity)) {
            deliver();
            return;
        }
        final Activity activity = (Activity) mContext;
        if (mRationaleListener != null && shouldShowRationale(activity, denied)) {
            mRationaleListener.showRequestPermissionRationale(mRequestCode, new Rationale() {
                @Override
                public void cancel() {
                    deliver();
                }

                @Override
                public void resume() {
                    request(activity, denied);
                }
            });
            return;
        }
        request(activity, denied);
    }

    private void request(Activity activity, List<String> denied) {
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), mRequestCode);
        deliver();
    }

    private static boolean shouldShowRationale(Activity activity, List<String> permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    private List<String> deniedPermissions() {
        List<String> denied = new ArrayList<>();
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * Reports the permissions' present state to the callback.
     */
    private void deliver() {
        if (mCallback == null) {
            return;
        }
        List<String> denied = deniedPermissions();
        if (denied.isEmpty()) {
            mCallback.onSucceed(mRequestCode, Arrays.asList(mPermissions));
        } else {
            mCallback.onFailed(mRequestCode, denied);
        }
    }
}
