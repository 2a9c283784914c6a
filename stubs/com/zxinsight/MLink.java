// Stand-in for the MagicWindow SDK's MLink: the in-app deep-link router. Routes are callbacks
// registered under a key; a link is routed to the callback whose key is the link's first path
// segment (e.g. scheme://host/illegalQuery?...) or, failing that, its "key" query parameter, and
// otherwise to the default callback. The callback gets the link's query parameters as a map.
package com.zxinsight;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.zxinsight.mlink.MLinkCallback;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 深度链接路由。
 */
public class MLink {
    private static final String TAG = "MLink";
    private static MLink sInstance;

    private Context mContext;
    private final Map<String, MLinkCallback> mCallbacks = new HashMap<>();
    private MLinkCallback mDefaultCallback;

    private MLink() {
    }

    /**
     * The one router of the process; routes run with the application context last given here.
     */
    public static synchronized MLink getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MLink();
        }
        sInstance.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return sInstance;
    }

    /**
     * The route for links that match no key.
     */
    public synchronized void registerDefault(MLinkCallback callback) {
        mDefaultCallback = callback;
    }

    /**
     * The route for links with this key; replaces an earlier one.
     */
    public synchronized void register(String key, MLinkCallback callback) {
        mCallbacks.put(key, callback);
    }

    /**
     * Runs the route the link selects. Nothing happens when no route matches and there is no
     * default.
     */
    public void router(Uri uri) {
        MLinkCallback callback;
        synchronized (this) {
            callback = null;
            List<String> segments = uri.getPathSegments();
            if (!segments.isEmpty()) {
                callback = mCallbacks.get(segments.get(0));
            }
            if (callback == null && uri.isHierarchical() && uri.getQueryParameter("key") != null) {
                callback = mCallbacks.get(uri.getQueryParameter("key"));
            }
            if (callback == null) {
                callback = mDefaultCallback;
            }
        }
        Map<String, String> params = new LinkedHashMap<>();
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
        }
        if (MagicWindowSDK.isDebug()) {
            Log.d(TAG, "router " + uri + " params " + params + (callback == null ? " (no route)" : ""));
        }
        Context context;
        synchronized (this) {
            context = mContext;
        }
        if (callback != null) {
            callback.execute(params, uri, context);
        }
    }

    /**
     * Routes a link that led to this install from an app store (deferred deep link). Such links
     * are handed over by the SDK's link service, which is not rebuilt, so there is none to route.
     */
    public void checkYYB() {
    }
}
