/*
 * Posted with a 5000 ms delay after a qr.alipay.com page is shown. If the Alipay package is not
 * installed by then, it reports "wait", false and code 1021 through the manager's callback.
 */
package com.brivirix.wa5.sdk.ali;

import android.content.Context;

import com.brivirix.wa5.sdk.common.utils.AppCheckUtils;

final class AliAppCheckRunnable implements Runnable {

    private final Context act;
    final AliManager manager;

    AliAppCheckRunnable(AliManager manager, Context act) {
        this.manager = manager;
        this.act = act;
    }

    @Override
    public final void run() {
        final boolean aliInstatll = AppCheckUtils.checkApp(act, "com.eg.android.AlipayGphone");
        if (!aliInstatll) {
            manager.callback.Result("wait", false, "1021");
        }
    }
}
