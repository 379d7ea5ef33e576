/*
 * Drives a payment WebView owned by WebViewManager and keeps all its state in that manager's
 * fields: currentUrl, keepHidden, webView and fallbackUrl. When a page starts, a loading indicator
 * appears and the page URL is recorded. The resource and page-finished callbacks hide the
 * indicator and show the view. Navigation requests are handed to the manager to open outside the
 * WebView. Load and certificate errors destroy the WebView outright, so onPageStarted must have
 * run before the currentUrl comparisons mean anything.
 */
package com.brivirix.pay.sdk;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivirix.wa5.sdk.common.utils.AppCheckUtils;

final class PayWebViewClient extends WebViewClient {
    PayWebViewClient(WebViewManager webViewManager) {
        this.webViewManager = webViewManager;
    }

    private final WebViewManager webViewManager;

    @Override
    public final void onLoadResource(final WebView view, final String url) {
        super.onLoadResource(view, url);
        // Any sub-resource whose URL differs from the page being loaded hides the loading
        // indicator early; both checks do nothing while currentUrl is still null before the first
        // onPageStarted.
        if ((webViewManager.currentUrl != null) && (!webViewManager.currentUrl.equals(url))) {
            webViewManager.hideLoading();
        }

        // When the loaded resource is the page URL itself, the manager is told the main resource
        // has arrived.
        if (webViewManager.currentUrl != null && webViewManager.currentUrl.equals(url)) {
            webViewManager.onMainResourceLoaded();
        }
    }

    @Override
    public final void onPageFinished(final WebView view, final String url) {
        super.onPageFinished(view, url);
        webViewManager.hideLoading();
        // Images are unblocked only once the whole page has finished.
        webViewManager.webView.getSettings().setBlockNetworkImage(false);
        // keepHidden lets the manager keep a GONE view hidden, but every onPageStarted resets it
        // to false, so it only holds for a page already loading.
        if ((!webViewManager.keepHidden) && webViewManager.webView.getVisibility() == View.GONE) {
            webViewManager.webView.setVisibility(View.VISIBLE);
        }
        // Cache and history are wiped after every page, so later loads and back navigation start
        // empty.
        webViewManager.webView.clearCache(true);
        webViewManager.webView.clearHistory();
        webViewManager.dismissMyLoading();
    }

    @Override
    public final void onPageStarted(final WebView view, final String url, final Bitmap bitmap) {
        super.onPageStarted(view, url, bitmap);
        webViewManager.showLoading(webViewManager.context, "加载...");
        // This is the URL that onLoadResource compares each resource against.
        webViewManager.currentUrl = url;
        webViewManager.keepHidden = false;
    }

    @Override
    public final void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        webViewManager.dismissMyLoading();
        // After destroy the WebView cannot be reused; a new one is needed for another attempt.
        webViewManager.webView.destroy();
    }

    @Override
    public final void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
        super.onReceivedSslError(view, handler, error);
        // cancel() refuses the page with the bad certificate, so the load does not continue.
        handler.cancel();
        webViewManager.dismissMyLoading();
        webViewManager.webView.destroy();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        super.shouldOverrideUrlLoading(view, url);
        Log.e("invoice", "shouldOverrideUrlLoading"+"   url-----" + url);
        // Routing order: the WeChat scheme, then the Alipay scheme with an installed-app check,
        // then two hosts, then one host loaded in place. Every other URL is also passed to
        // doStartApplicationWithPackageName, and launch exceptions are printed and swallowed.
        if (!url.startsWith("weixin://wap/pay?")) {
            if (url.startsWith("alipays://platformapi/startApp")) {
                // If the Alipay package is missing, the alipays URL is dropped and fallbackUrl is
                // launched instead, but only when it is non-empty.
                final boolean aliInstatll = AppCheckUtils.checkApp(webViewManager.context, "com.eg.android.AlipayGphone");
                if (aliInstatll) {
                    try {
                        webViewManager.doStartApplicationWithPackageName(url);
                    } catch (final Exception ex) {
                        ex.printStackTrace();
                    }

                } else {
                    if (!TextUtils.isEmpty(webViewManager.fallbackUrl)) {
                        try {
                            webViewManager.doStartApplicationWithPackageName(webViewManager.fallbackUrl);
                        } catch (final Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                }
            } else if (url.contains("https://payh5.bbnpay.com")) {
                try {
                    webViewManager.doStartApplicationWithPackageName(url);
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }
            } else if (url.contains("https://openapi.alpay.com")) {
                try {
                    webViewManager.doStartApplicationWithPackageName(url);
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }
            } else if(url.startsWith("https://api.ulopay.com/")) {
                // Only this branch keeps navigation inside the WebView, loading the URL explicitly
                // because true is returned below.
                webViewManager.webView.loadUrl(url);
            }
            else {
                try {
                    webViewManager.doStartApplicationWithPackageName(url);
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            try {
                webViewManager.doStartApplicationWithPackageName(url);
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }

        // Returning true always stops the WebView's own navigation; each branch above decides what
        // happens instead.
        return true;
    }
}
