/*
 * Reads the app's own version name, version code and int meta-data; when the package cannot be
 * read, the lookups fall back to "" or 0.
 */
package com.game.jni;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Utils {
	private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
		// Flags 0, because only versionName and versionCode are read.
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}

	/** The app's versionName, "" when the package cannot be read. */
	public static String getVerName(Context context) {
		try {
			return getPackageInfo(context).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The app's versionCode, 0 when the package cannot be read. */
	public static int getVerCode(Context context) {
		try {
			return getPackageInfo(context).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** The int meta-data under that name. */
	public static int getChannelId(Context context, String name) {
		// Only delegates; MiscHelper decides what a missing name returns.
		return MiscHelper.getAppInterMetaInt(context, name);
	}
}
