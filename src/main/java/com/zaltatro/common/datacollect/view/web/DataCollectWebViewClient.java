package com.zaltatro.common.datacollect.view.web;

import android.graphics.Bitmap;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import com.zaltatro.common.datacollect.DataCollector;

/**
 * A web view client whose pages the data collector records: each page that finishes loading, with
 * how long it took and whether it failed. A page that starts before the one before it finished
 * was redirected to: onRedirectCallback hears the address it came from and the one it went to.
 */
public class DataCollectWebViewClient extends WebViewClient {
    private String loadingUrl;
    private long startTime;
    private boolean failed;
    private boolean loadProxy;
    private String currentUrl;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (loadingUrl != null && url != null && !url.equals(loadingUrl)) {
            onRedirectCallback(loadingUrl, url);
        } else {
            startTime = System.currentTimeMillis();
            failed = false;
        }
        loadingUrl = url;
        currentUrl = url;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        failed = true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (loadingUrl == null) {
            return;
        }
        DataCollector.getInstance().trackWebPage(url, System.currentTimeMillis() - startTime, failed);
        loadingUrl = null;
    }

    /** The address of the page that last started loading, or null before any did. */
    public String getCurrentUrl() {
        return currentUrl;
    }

    /** Whether the pages are to load through the carrier plan's proxy. */
    public void setLoadProxy(boolean loadProxy) {
        this.loadProxy = loadProxy;
    }

    public boolean isLoadProxy() {
        return loadProxy;
    }

    /** The page at sourceUrl sent the view on to redirectUrl. */
    protected void onRedirectCallback(String sourceUrl, String redirectUrl) {
    }
}
