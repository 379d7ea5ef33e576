/*
 * Holds at most one blocking progress dialog for the whole app. showLoading closes any dialog
 * still open before it shows a new one, and closeLoading dismisses the dialog and forgets it, so
 * repeated calls do no harm.
 */
package com.brivirix.wa5.sdk.common.manager;

import android.app.ProgressDialog;
import android.content.Context;

/** The loading shown while a pay request is under way. */
public final class ThirdManager {
    private static final ThirdManager INSTANCE = new ThirdManager();
    private ProgressDialog loading;

    private ThirdManager() {
    }

    public static ThirdManager getInstance() {
        return INSTANCE;
    }

    public void showLoading(Context context) {
        closeLoading();
        // Indeterminate and not cancelable, so only closeLoading removes it.
        loading = ProgressDialog.show(context, null, "加载中...", true, false);
    }

    public void closeLoading() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }
}
