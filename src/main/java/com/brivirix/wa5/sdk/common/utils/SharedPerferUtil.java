/*
 * Stores one int, the pay-server index, in a private SharedPreferences file, reached through a
 * singleton.
 */
package com.brivirix.wa5.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the index of the pay server to call, 1 to 3. */
public final class SharedPerferUtil {
    private static final String PREFS = "brivirix_pay";
    private static final String TAG = "server_index";
    private static final SharedPerferUtil INSTANCE = new SharedPerferUtil();

    private SharedPerferUtil() {
    }

    public static SharedPerferUtil getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The kept server index, 1 when none is kept. */
    public int getTag(Context context) {
        // With nothing stored this returns 1, so a fresh install reads server 1.
        return prefs(context).getInt(TAG, 1);
    }

    public void setTag(Context context, int index) {
        // apply updates memory at once and writes to disk later, so a getTag right afterwards
        // already sees the new value.
        prefs(context).edit().putInt(TAG, index).apply();
    }
}
