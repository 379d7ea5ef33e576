/*
 * Builds pay-server URLs from the PAY_SERVER meta-data and asks the init server which server index
 * to use. getURL joins the base, the index and the call type. setIndextInit runs a blocking GET
 * through ThirdHttpManager and stores the parsed answer with SharedPerferUtil, whose getTag then
 * returns it.
 */
package com.brivirix.wa5.sdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.brivirix.wa5.sdk.common.http.IThirdHttpListener;
import com.brivirix.wa5.sdk.common.http.ThirdHttpManager;

/** The pay servers' addresses, from the app's PAY_SERVER meta-data: servers 1 to 3, and 4 for init. */
public final class NetUtil {
    private static final String SERVER_META = "PAY_SERVER";
    private static final NetUtil INSTANCE = new NetUtil();

    private NetUtil() {
    }

    public static NetUtil getInstance() {
        return INSTANCE;
    }

    /** The address of the call type ("reqeust", "query" or "init") on server index, ready for its query string. */
    public String getURL(Context context, String type, int index) {
        String server = "";
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing key gives "", so the result then starts with "/".
            server = info.metaData.getString(SERVER_META, "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (!server.endsWith("/")) {
            server += "/";
        }
        return server + index + "/" + type + "?";
    }

    /** Calls the init server and keeps the server index it answers; keeps nothing when it fails. */
    public void setIndextInit(final Context context, String url) {
        // Blocking: the answer is stored before this returns, on the calling thread.
        ThirdHttpManager.getAsync(url, HttpHeaderUtils.getHeadersByDefault(context), new IThirdHttpListener() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Object response) {
                try {
                    // A trimmed body of "2" stores index 2; text that is not an integer leaves the
                    // stored index as it was.
                    SharedPerferUtil.getInstance().setTag(context, Integer.parseInt((String) response));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
