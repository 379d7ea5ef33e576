/*
 * Delivers codes posted by AliManager.sendResult. Message 888 carries the code string, which goes
 * to the callback with a null URL and false; all other message types are ignored.
 */
package com.brivirix.wa5.sdk.ali;

import android.os.Handler;
import android.os.Message;

final class AliResultHandler extends Handler {
    AliResultHandler(AliManager manager) {
        this.manager = manager;
    }
    final AliManager manager;
    @Override
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
            case 888:
                final String result = (String) msg.obj;
                manager.callback.Result(null, false, result);
                break;
            default:
                break;
        }

    }
}
