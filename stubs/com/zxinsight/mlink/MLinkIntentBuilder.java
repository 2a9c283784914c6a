// Stand-in for the MagicWindow SDK's MLinkIntentBuilder: opens a screen for a routed link, with
// the link's parameters as string extras.
package com.zxinsight.mlink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

/**
 * 根据链接参数打开界面。
 */
public final class MLinkIntentBuilder {

    private MLinkIntentBuilder() {
    }

    public static void buildIntent(Map<String, String> paramMap, Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        if (paramMap != null) {
            for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
