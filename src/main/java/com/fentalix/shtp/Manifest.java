/*
 * Holds the permission string constant for push messages, under the nested permission class.
 */
package com.fentalix.shtp;

/**
 * 描述:<br>
 * 权限类<br>
 */

public final class Manifest {

    /*
     * 推送权限
     */
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.fentalix.shtp.permission.JPUSH_MESSAGE";
    }
}
