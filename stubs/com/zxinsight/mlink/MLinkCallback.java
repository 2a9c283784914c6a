// Stand-in for the MagicWindow SDK's MLinkCallback: one route of the MLink router.
package com.zxinsight.mlink;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

/**
 * 路由回调。
 */
public interface MLinkCallback {
    /**
     * @param paramMap the link's query parameters
     * @param uri      the link
     * @param context  the application context
     */
    void execute(Map<String, String> paramMap, Uri uri, Context context);
}
