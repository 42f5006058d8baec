/*
 * Forwards each web view callback to a wrapped FAWebViewClient that is fixed at construction. When
 * no client is wrapped, notifications are dropped. In that case the query methods return false and
 * the interceptors return null. Subclasses override single callbacks and can call super to keep
 * the forwarding while adding their own handling.
 */
package com.zaltatro.fanxing.allinone.base.fawebview.widget;

import android.graphics.Bitmap;

import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FAWebView2;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FAWebViewClient;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FASslResult;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FormResubmitCallback;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.WebResourceError2;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.WebResourceRequest2;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.WebResourceResponse2;

public class DelegatingWebViewClient extends FAWebViewClient {
    /**
     * May be null; every forwarding method checks it before each call, so a null client never
     * throws here.
     */
    protected FAWebViewClient wrappedClient;

    public DelegatingWebViewClient(FAWebViewClient client) {
        wrappedClient = client;
    }

    @Override
    public void onFaviconReceived(FAWebView2 view, String icon, Bitmap favicon) {
        if (wrappedClient != null) {
            wrappedClient.onFaviconReceived(view, icon, favicon);
        }
    }

    @Override
    public void onPageLoadStarted(FAWebView2 view, String url) {
        if (wrappedClient != null) {
            wrappedClient.onPageLoadStarted(view, url);
        }
    }

    /**
     * Gives the wrapped client's answer unchanged, or false when none is set.
     */
    @Override
    public boolean shouldOverrideUrl(FAWebView2 view, String url) {
        if (wrappedClient != null) {
            return wrappedClient.shouldOverrideUrl(view, url);
        }
        return false;
    }

    @Override
    public boolean shouldOverrideRequest(FAWebView2 view, WebResourceRequest2 request) {
        if (wrappedClient != null) {
            return wrappedClient.shouldOverrideRequest(view, request);
        }
        return false;
    }

    /**
     * Passes the interceptor through untouched; with no wrapped client the result is null, the
     * same as for interceptResourceRequest.
     */
    @Override
    public WebResourceResponse2 interceptUrlRequest(FAWebView2 view, String url, RequestInterceptor interceptor) {
        if (wrappedClient != null) {
            return wrappedClient.interceptUrlRequest(view, url, interceptor);
        }
        return null;
    }

    @Override
    public WebResourceResponse2 interceptResourceRequest(FAWebView2 view, WebResourceRequest2 request, RequestInterceptor interceptor) {
        if (wrappedClient != null) {
            return wrappedClient.interceptResourceRequest(view, request, interceptor);
        }
        return null;
    }

    @Override
    public void onVisitedHistoryUpdated(FAWebView2 view, String url, boolean isReload) {
        if (wrappedClient != null) {
            wrappedClient.onVisitedHistoryUpdated(view, url, isReload);
        }
    }

    @Override
    public void onResourceError(FAWebView2 view, WebResourceRequest2 request, WebResourceError2 error) {
        super.onResourceError(view, request, error);
    }

    @Override
    public void onMainFrameError(FAWebView2 view, int errorCode, String description, String failingUrl) {
        if (wrappedClient != null) {
            wrappedClient.onMainFrameError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onPageLoadFinished(FAWebView2 view, String url) {
        if (wrappedClient != null) {
            wrappedClient.onPageLoadFinished(view, url);
        }
    }

    /**
     * Forwards only; it adds nothing to the response seen by the wrapped client.
     */
    @Override
    public void onResourceResponse(FAWebView2 view, WebResourceRequest2 request, WebResourceResponse2 response) {
        if (wrappedClient != null) {
            wrappedClient.onResourceResponse(view, request, response);
        }
    }

    @Override
    public void onFormResubmission(FAWebView2 view, FormResubmitCallback callback, FASslResult sslResult) {
        if (wrappedClient != null) {
            wrappedClient.onFormResubmission(view, callback, sslResult);
        }
        super.onFormResubmission(view, callback, sslResult);
    }
}
