// Stand-in for Alibaba's real-person verification SDK (RPSDK). The face check is a remote
// service that is not rebuilt, so a verification never completes: start() answers AUDIT_NOT
// (no verdict) on the main thread.
package com.alibaba.security.rp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 实人认证SDK。
 */
public class RPSDK {

    /** Which verification service to use. */
    public enum RPSDKEnv {
        RPSDKEnv_ONLINE,
        RPSDKEnv_DAILY
    }

    /** Outcome of a verification. */
    public enum AUDIT {
        /** The check did not reach a verdict (not done, cancelled or failed to run). */
        AUDIT_NOT
    }

    public interface RPCompletedListener {
        /**
         * @param audit the outcome
         * @param code  the service's result code
         * @param msg   a description of the outcome
         */
        void onAuditResult(AUDIT audit, String code, String msg);
    }

    private RPSDK() {
    }

    /**
     * Chooses the service environment. There is no service to prepare here.
     */
    public static void initialize(RPSDKEnv env, Context context) {
    }

    /**
     * Runs the verification for the token and reports its outcome to the listener.
     */
    public static void start(String verifyToken, Context context, final RPCompletedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAuditResult(AUDIT.AUDIT_NOT, "-1", "verification service not available");
            }
        });
    }
}
