/*
 * Tests whether a package is installed by asking PackageManager for its info and treating
 * NameNotFoundException as absent.
 */
package com.brivirix.wa5.sdk.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppCheckUtils {
    private AppCheckUtils() {
    }

    /** Whether the app with that package name is installed. */
    public static boolean checkApp(Context context, String packageName) {
        try {
            // Flags 0, because only the package's existence matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
