/*
 * Shows a pay page in a full-screen WebView laid over the activity, and keeps the state its client
 * needs: the page URL as a fallback, whether the page stays hidden, and one reusable loading
 * dialog. showWebView must run first, because it creates the WebView and sets fallbackUrl, which
 * the other methods and the client rely on. The client then calls the loading methods,
 * onMainResourceLoaded and doStartApplicationWithPackageName as the page loads and opens links.
 */
package com.brivirix.pay.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * The pay page: a WebView put into the activity, with PayWebViewClient routing the links it opens.
 */
public final class WebViewManager {
    /**
     * Must be an Activity, because showWebView casts it to add the view.
     */
    final Context context;
    WebView webView;
    String currentUrl;
    boolean keepHidden;
    String fallbackUrl;
    /**
     * Built on first use and reused until dismissMyLoading drops it.
     */
    private ProgressDialog loading;

    public WebViewManager(Context context, boolean hidden) {
        this.context = context;
        this.keepHidden = hidden;
    }

    /** Puts the WebView into the activity, GONE while hidden, and loads the pay page. */
    public void showWebView(String url, Handler handler) {
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(true);
        webView.setWebViewClient(new PayWebViewClient(this));
        webView.setVisibility(keepHidden ? View.GONE : View.VISIBLE);
        ((Activity) context).addContentView(webView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Set before the load starts, so the client already has the page URL when it routes the
        // first link.
        fallbackUrl = url;
        webView.loadUrl(url);
    }

    void showLoading(Context context, String message) {
        // Only the first call's context builds the dialog; later calls reuse that dialog with the
        // new message.
        if (loading == null) {
            loading = new ProgressDialog(context);
            loading.setCancelable(true);
        }
        loading.setMessage(message);
        loading.show();
    }

    void hideLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    /** Closes the loading for good: the page has finished or failed. */
    void dismissMyLoading() {
        hideLoading();
        loading = null;
    }

    /** The page's own document has loaded: it shows unless it is kept hidden. */
    void onMainResourceLoaded() {
        if (!keepHidden) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    /** Opens the URL in the app that handles it: Alipay, WeChat or the browser. */
    void doStartApplicationWithPackageName(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Lets the start work even when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
