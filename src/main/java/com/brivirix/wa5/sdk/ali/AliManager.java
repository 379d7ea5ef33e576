/*
 * Lazily created singleton holding the state of one Alipay payment. pa stores the order info,
 * callback and caller Handler, then starts AliPayAsyncTask, which fills url, retryCount and
 * result. Outcomes return through sendResult, which posts message 888 to AliResultHandler, or
 * through queryOrder, which hands a signed query URL to the callback. Each pa call overwrites
 * these fields, so a second payment started before the first ends replaces the shared state.
 */
package com.brivirix.wa5.sdk.ali;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brivirix.wa5.sdk.common.ThirdInfo;
import com.brivirix.wa5.sdk.common.utils.Md5SignUtils;
import com.brivirix.wa5.sdk.common.utils.NetUtil;
import com.brivirix.wa5.sdk.common.utils.SharedPerferUtil;
import com.brivirix.wa5.sdk.wx.ActivityCallback;

/**
 * 支付宝支付入口
 */
public class AliManager {

    private static AliManager instance;

    private AliManager() {
    }

    public static AliManager getInstance() {
        synchronized (AliManager.class) {
            if (instance == null) {
                instance = new AliManager();
            }
        }
        return instance;
    }

    ThirdInfo info;// 参数信息工具类
    ActivityCallback callback;// 回调
    /**
     * 异步请求开启结果
     */
    String result;

    Handler handler;

    private     Handler mHandler = new AliResultHandler(this);


    /*请求服务器地址*/
    String url = null;

    /**
     * Starts at 1, but the value saved locally replaces it before each use.
     */
    int retryCount = 1;

    final void queryOrder(Context act, String code) {
        // Requires pa to have run first, since info and callback are read here.
        String queryStr = "partner_id=" + info.getPartnerId() + "&app_id=" + info.getAppId() + "&out_trade_no=" + info.getCpparam();// 1.order_info

        String sign = Md5SignUtils.Third_MD5_Sign(queryStr, info.getSign());// 2.MD5签名

        // The query server is chosen by the retry index that AliHttpCallback saves, the same index
        // the pay request read.
        retryCount = SharedPerferUtil.getInstance().getTag(act);// 获取本地的标识

        String indext_query = NetUtil.getInstance().getURL(act, "query", retryCount);// 获取支付宝查单的服务器地址

        String query_url = indext_query + queryStr + "&sign=" + sign;

        callback.Result(query_url, false, code);
    }

    final void sendResult(String msg) {
        Message message = new Message();
        message.what = 888;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    public void pa(Context act, ThirdInfo info, ActivityCallback callback, Handler handler) {
        this.info = info;
        this.callback = callback;
        this.handler = handler;
        new AliPayAsyncTask(this, act).execute();
    }
}
