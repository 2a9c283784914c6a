// Stand-in for the Umeng share SDK's UMShareAPI: the object activities pass their activity
// results to. ShareAction here never opens a platform app, so no result is ever awaited.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * 分享SDK入口。
 */
public class UMShareAPI {
    private static UMShareAPI sInstance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    /**
     * Takes a platform app's answer to a share. None is pending, so there is nothing to finish.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
