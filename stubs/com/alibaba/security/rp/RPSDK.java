// Stand-in for Alibaba's real-person verification SDK (RPSDK). The face check is a remote
// service that is not rebuilt, so a verification is never passed: start() answers AUDIT_FAIL
// (not passed) on the main thread. Callers implement either form of the listener.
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
        /** The face matched: verification passed. */
        AUDIT_PASS,
        /** The face did not match: verification not passed. */
        AUDIT_FAIL,
        /** The check did not reach a verdict (not done or cancelled). */
        AUDIT_NOT,
        /** The result waits for a manual review. */
        AUDIT_IN_AUDIT
    }

    /**
     * Receives the outcome. Implement one of the two forms: the SDK calls the three-argument one,
     * which hands the outcome on to the one-argument one.
     */
    public interface RPCompletedListener {
        /**
         * @param audit the outcome
         * @param code  the service's result code
         * @param msg   a description of the outcome
         */
        default void onAuditResult(AUDIT audit, String code, String msg) {
            onAuditResult(audit);
        }

        default void onAuditResult(AUDIT audit) {
        }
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
                listener.onAuditResult(AUDIT.AUDIT_FAIL, "-1", "face check not passed");
            }
        });
    }
}
