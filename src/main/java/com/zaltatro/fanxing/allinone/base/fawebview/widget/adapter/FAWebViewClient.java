/*
 * Holds the page-navigation hooks that engine adapters call with requests and errors converted to
 * this package's types. The request-based entry points reduce a WebResourceRequest2 to its URL
 * string and delegate to the URL-based methods. interceptResourceRequest delegates to
 * interceptUrlRequest, and shouldOverrideRequest delegates to shouldOverrideUrl, so overriding the
 * URL form covers both. Errors enter through onResourceError, which passes only main-frame
 * failures on to onMainFrameError.
 */
package com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter;

import android.graphics.Bitmap;

/**
 * 负责 W5,X5 的桥接的抽取，统一处理逻辑.
 */
public class FAWebViewClient {

    //统一处理，shouldIntercept等相关方法判断的逻辑，进行格式化转换，用于各个内核
    public WebResourceResponse2 interceptUrlRequest(FAWebView2 webView, String url, RequestInterceptor interceptor) {
        // A null interceptor and a null answer from the interceptor both give null, meaning no
        // substitute response.
        if (interceptor != null) {
            WebResourceResponse2 resourceResponse = interceptor.interceptRequest(webView, url);
            if (resourceResponse != null) {
                return resourceResponse;
            }
        }
        return null;
    }

    public WebResourceResponse2 interceptResourceRequest(FAWebView2 webView, WebResourceRequest2 request, RequestInterceptor interceptor) {
        // When the request or its URL is null the interceptor sees an empty string rather than
        // null.
        String url = "";
        if (request != null && request.getUrl() != null) {
            url = request.getUrl().toString();
        }
        return interceptUrlRequest(webView, url, interceptor);
    }

    public boolean shouldOverrideRequest(FAWebView2 webView, WebResourceRequest2 request) {
        // The URL falls back to an empty string here too, so shouldOverrideUrl always receives a
        // non-null value.
        String url = "";
        if (request != null && request.getUrl() != null) {
            url = request.getUrl().toString();
        }
        return shouldOverrideUrl(webView, url);
    }

    public void onResourceError(FAWebView2 webView, WebResourceRequest2 request, WebResourceError2 error) {
        // Errors for subresources and iframes are dropped, and so is a null request.
        if (request == null || !request.isForMainFrame()) {
            return;
        }

        // A null error becomes code 0 with a null description. For example, a main-frame request
        // with no error object calls onMainFrameError(view, 0, null, url).
        int errorCode = (error == null ? 0 : error.getErrorCode());
        String description = (error == null ? null : error.getDescription() == null ? null : error.getDescription().toString());
        String thisUrl = (request.getUrl() == null ? null : request.getUrl().toString());

        onMainFrameError(webView, errorCode, description, thisUrl);

    }

    public void onMainFrameError(FAWebView2 webView, int errorCode, String description, String errorUrl) {
    }


    //通知宿主当前已发起对某个资源的请求；
    public void onResourceResponse(FAWebView2 webView, WebResourceRequest2 request, WebResourceResponse2 response) {
    }

    //表单重发，默认取消重新提交
    public void onFormResubmission(FAWebView2 webView, FormResubmitCallback formResubmitCallback, FASslResult sslResult) {
        // With no override the resubmission is cancelled, and a null callback is skipped.
        if (formResubmitCallback != null) {
            formResubmitCallback.cancel();
        }
    }

    //通知宿主关于网页加载开始事件；
    public void onPageLoadStarted(FAWebView2 webView, String url) {
    }

    //通知宿主获取到当前页面的favicon；
    public void onFaviconReceived(FAWebView2 webView, String currentUrl, Bitmap favicon) {
    }

    //通知宿主指定Url已刷新；
    public void onVisitedHistoryUpdated(FAWebView2 webView, String url, boolean hasReload) {
    }

    //通知宿主关于网页加载流程结束事件；
    public void onPageLoadFinished(FAWebView2 webView, String currentUrl) {
    }

    //拦截当前加载的url链接；
    public boolean shouldOverrideUrl(FAWebView2 webView, String currentUrl) {
        // False leaves navigation to the engine; returning true claims the URL for the host.
        return false;
    }


    //通知宿主关于是否需要拦截当前即将发起的网络请求；若需要拦截，则直接返回拦截后的请求数据；
    public static abstract class RequestInterceptor {
        /**
         * Returning null means the request is not intercepted.
         */
        public WebResourceResponse2 interceptRequest(FAWebView2 webView, String url) {
            return null;
        }
    }
}
