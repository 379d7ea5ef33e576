/*
 * Builds the default request headers handed to ThirdHttpManager.
 */
package com.brivirix.wa5.sdk.common.utils;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public final class HttpHeaderUtils {
    private HttpHeaderUtils() {
    }

    /** The headers every SDK request carries: who asks, and the charset it reads. */
    public static Map<String, String> getHeadersByDefault(Context context) {
        // A new map on each call, so a caller can add entries without affecting other callers.
        Map<String, String> headers = new HashMap<>();
        // The value reads as "<package> (Android <release>)".
        headers.put("User-Agent", context.getPackageName() + " (Android " + Build.VERSION.RELEASE + ")");
        headers.put("Accept-Charset", "UTF-8");
        return headers;
    }
}
