/*
 * Writes the pay request's HTTP outcome into AliManager.result, which AliPayAsyncTask returns. An
 * error always sets code 1007. It also raises and saves retryCount while that is below 3; from 3
 * on, it switches the stored init URL to index 4.
 */
package com.brivirix.wa5.sdk.ali;

import android.content.Context;

import com.brivirix.wa5.sdk.common.http.IThirdHttpListener;
import com.brivirix.wa5.sdk.common.utils.NetUtil;
import com.brivirix.wa5.sdk.common.utils.SharedPerferUtil;

final class AliHttpCallback implements IThirdHttpListener {
    AliHttpCallback(AliManager manager, Context act) {
        this.manager = manager;
        this.act = act;
    }

    private final Context act;
    final AliManager manager;

    @Override
    public final void onError(final Exception e) {
        e.printStackTrace();
        // Example: a retryCount of 2 becomes 3 and is saved, so the next request uses server index
        // 3; at 3 the else branch runs and the count stays 3.
        if (manager.retryCount < 3) {
            manager.retryCount = manager.retryCount + 1;
            SharedPerferUtil.getInstance().setTag(act, manager.retryCount);
        } else {
            NetUtil.getInstance().setIndextInit(act, NetUtil.getInstance().getURL(act, "init", 4));// 调用第4个接口
        }
        manager.result = "1007";
    }

    @Override
    public final void onResponse(final Object response) {
        manager.result = (String) response;
    }
}
