/*
 * On a background thread, builds the signed Alipay order string and sends it to the server chosen
 * by the stored retry index. doInBackground returns manager.result as it stands right after
 * ThirdHttpManager.getAsync returns, holding whatever AliHttpCallback has written by then.
 * onPostExecute runs on the UI thread and closes loading. It then either opens the pay page in a
 * WebView and starts order queries, or sends a code through sendResult.
 */
package com.brivirix.wa5.sdk.ali;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.brivirix.pay.sdk.WebViewManager;
import com.brivirix.wa5.sdk.common.http.ThirdHttpManager;
import com.brivirix.wa5.sdk.common.manager.ThirdManager;
import com.brivirix.wa5.sdk.common.utils.HttpHeaderUtils;
import com.brivirix.wa5.sdk.common.utils.Md5SignUtils;
import com.brivirix.wa5.sdk.common.utils.NetUtil;
import com.brivirix.wa5.sdk.common.utils.SharedPerferUtil;

final class AliPayAsyncTask extends AsyncTask {
    private final Context act;
    AliPayAsyncTask(AliManager manager, Context act) {
        this.manager = manager;
        this.act = act;
    }
    final AliManager manager;

    @Override
    protected final Object doInBackground(final Object... urls) {

        // Values are concatenated without URL-encoding; pay_way=2 and wap_types=2 are fixed, and
        // sdk_types is sent empty.
        String order_info = "partner_id=" + manager.info.getPartnerId() + "&app_id=" + manager.info.getAppId() + "&pay_way=2&wap_types=2&sdk_types=&money=" + manager.info.getMoney() + "&out_trade_no=" + manager.info.getCpparam() + "&app_name=" + manager.info.getAppName() + "&package_name=" + manager.info.getPackageName() + "&mobile_genre=Android&qn=" + manager.info.getQd() + "&subject=" + manager.info.getPriciePointName() + "&return_url=" + manager.info.getReturn_url();// 1.order_info

        // The signature covers order_info exactly as built here, before &sign= is appended below.
        String sign = Md5SignUtils.Third_MD5_Sign(order_info, manager.info.getSign());// 2.MD5签名

        manager.retryCount = SharedPerferUtil.getInstance().getTag(act);// 获取本地的标识

        // The server is picked by the retry index, so a failure counted by AliHttpCallback changes
        // which server the next payment uses.
        manager.url = NetUtil.getInstance().getURL(act, "reqeust", manager.retryCount);// 服务器

        String pay_parems = order_info + "&sign=" + sign;

        ThirdHttpManager.getAsync(manager.url + pay_parems, HttpHeaderUtils.getHeadersByDefault(act), new AliHttpCallback(manager, act));// 3.开启异步
        // If the callback has not run yet, this returns any result left from an earlier payment,
        // or null, which onPostExecute reports as 1010.
        return manager.result;
    }

    @Override
    protected final void onPostExecute(final Object result) {
        final String results = (String) result;
        super.onPostExecute(results);
        ThirdManager.getInstance().closeLoading();// 关闭加载
        if (!TextUtils.isEmpty(results)) {
            if (results.contains("https://")) {
                if (results.contains("//mclient.alipay.com")) {
                    final WebViewManager webViewManager = new WebViewManager(act, true);
                    webViewManager.showWebView(results, manager.handler);
                    manager.queryOrder(act, "ALIFICAL");// 查询
                } else if (results.startsWith("https://qr.alipay.com/")) {
                    final WebViewManager webViewManager = new WebViewManager(act, true);
                    webViewManager.showWebView(results, manager.handler);
                    new Handler().postDelayed(new AliAppCheckRunnable(manager, act), 5000L);
                    manager.queryOrder(act, "YES");// 查询
                } else {
                    final WebViewManager webViewManager = new WebViewManager(act, true);
                    webViewManager.showWebView(results, manager.handler);
                    new Handler().postDelayed(new AliAppCheckRetryRunnable(manager, act), 5000L);
                    manager.queryOrder(act, "YES");// 查询
                }
            } else {
                final String resultString;
                // Known codes 1002 through 1010 pass through unchanged; any other text, such as
                // 1021 or an HTML body, collapses to 1010.
                if ("1002".equals(results)) {
                    resultString = "1002";
                } else if ("1003".equals(results)) {
                    resultString = "1003";
                } else if ("1004".equals(results)) {
                    resultString = "1004";
                } else if ("1005".equals(results)) {
                    resultString = "1005";
                } else if ("1006".equals(results)) {
                    resultString = "1006";
                } else if ("1007".equals(results)) {
                    resultString = "1007";
                } else if ("1008".equals(results)) {
                    resultString = "1008";
                } else if ("1009".equals(results)) {
                    resultString = "1009";
                } else if ("1010".equals(results)) {
                    resultString = "1010";
                } else {
                    resultString = "1010";
                }
                manager.sendResult(resultString);
            }
        } else {
            // An empty or null result is also reported as 1010.
            manager.sendResult("1010");
        }
    }
}
