/*
 * Adapts the X5 engine's WebViewClient callbacks to an FAWebViewClient listener, so listener code
 * receives the FAWebView2 host and FA wrapper types instead of X5 classes. Every override follows
 * one rule: with a listener set, the call is forwarded and the listener's result is used; with no
 * listener, the X5 default in super runs instead. X5 request and error objects are wrapped in
 * anonymous WebResourceRequest2 and WebResourceError2 views that read through to the captured X5
 * object on each call. Responses coming back from the listener are turned into X5 responses by
 * toWebResourceResponse. Host and listener are fixed at construction.
 */
package com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.impl.x5;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import com.zaltatro.fanxing.allinone.base.fawebview.widget.ProceedHelper;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FAWebView2;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FAWebViewClient;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FASslResult;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FormResubmitCallback;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.WebResourceError2;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.WebResourceRequest2;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.WebResourceResponse2;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class X5WebViewClient extends WebViewClient {

    /**
     * May be null; then no override forwards anything, and the X5 engine keeps its own default
     * handling for every callback.
     */
    private FAWebViewClient listener;
    /**
     * Handed to the listener in place of the X5 WebView argument, which only ever reaches super.
     */
    private FAWebView2 host;

    public X5WebViewClient(FAWebView2 host,FAWebViewClient listener) {
        this.host=host;
        this.listener=listener;
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        if(listener!=null)
        listener.onPageLoadStarted(host,s);
        else super.onPageFinished(webView, s);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // The listener's answer is returned as is; under the WebViewClient contract, true means
        // the app has taken the URL and the view does not load it.
        if(listener!=null)
           return listener.shouldOverrideUrl(host, url);
        else return super.shouldOverrideUrlLoading(webView, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, final WebResourceRequest webResourceRequest) {
        if(listener!=null)
           return listener.shouldOverrideRequest(host, new WebResourceRequest2() {
               @Override
               public Uri getUrl() {
                   // The wrapper keeps the X5 request rather than copying it, so the URL is read
                   // at call time, and a null request gives a null URL instead of throwing.
                   return webResourceRequest == null ? null : webResourceRequest.getUrl();
               }

               @Override
               public boolean isForMainFrame() {
                   // A null request counts as not being for the main frame.
                   return webResourceRequest != null && webResourceRequest.isForMainFrame();
               }
           });
        else return super.shouldOverrideUrlLoading(webView, webResourceRequest);
    }

    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        if(listener!=null)
           listener.onFaviconReceived(host, s, bitmap);
        else super.onPageStarted(webView, s, bitmap);
    }

    @Override
    public void onLoadResource(WebView webView, String s) {
        if(listener!=null)
        listener.onPageLoadFinished(host,s);
        else super.onLoadResource(webView, s);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
        // The listener gets the raw URL and null as its third argument; a null result becomes a
        // null X5 response, which under the WebViewClient contract lets the engine load the
        // resource itself.
        if(listener!=null)
           return toWebResourceResponse(listener.interceptUrlRequest(host,s,null));
        else return super.shouldInterceptRequest(webView, s);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, final WebResourceRequest webResourceRequest) {
        if(listener!=null)
           return toWebResourceResponse(listener.interceptResourceRequest(host, new WebResourceRequest2() {
               @Override
               public Uri getUrl() {
                   return webResourceRequest == null ? null : webResourceRequest.getUrl();
               }

               @Override
               public boolean isForMainFrame() {
                   return webResourceRequest != null && webResourceRequest.isForMainFrame();
               }
           }, null));
        else return super.shouldInterceptRequest(webView, webResourceRequest);
    }

    /**
     * Builds an X5 response from the listener's mime type, encoding and data stream; a null input
     * returns null, so interception is declined.
     */
    private WebResourceResponse toWebResourceResponse(WebResourceResponse2 response2){
        if(response2==null)return null;
        WebResourceResponse response =new WebResourceResponse(response2.getMimeType(),response2.getEncoding(),response2.getData());
        // Headers are set only on API 21 and later; on older devices any headers from the listener
        // are dropped and only the body is served.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
           response.setResponseHeaders(response2.getResponseHeaders());
        return response;
    }

    @Override
    public void onReceivedError(WebView webView, int i, String s, String s1) {
        // Legacy error callback: the error code, description and failing URL are forwarded
        // unchanged.
        if(listener!=null)
        listener.onMainFrameError(host,i,s,s1);
        else super.onReceivedError(webView, i, s, s1);
    }

    @Override
    public void onReceivedError(WebView webView, final WebResourceRequest webResourceRequest, final WebResourceError webResourceError) {
        if(listener!=null)
        listener.onResourceError(host, new WebResourceRequest2() {
                    @Override
                    public Uri getUrl() {
                        return webResourceRequest == null ? null : webResourceRequest.getUrl();
                    }

                    @Override
                    public boolean isForMainFrame() {
                        return webResourceRequest != null && webResourceRequest.isForMainFrame();
                    }
                },
                new WebResourceError2() {
                @Override
                public int getErrorCode() {
                    // A null X5 error reports code 0 and a null description rather than throwing.
                    return webResourceError == null ? 0 : webResourceError.getErrorCode();
                }

                @Override
                public CharSequence getDescription() {
                    return webResourceError == null ? null : webResourceError.getDescription();
                }
            });
        else super.onReceivedError(webView, webResourceRequest, webResourceError);
    }

    @Override
    public void onReceivedHttpError(WebView webView, final WebResourceRequest webResourceRequest, final WebResourceResponse webResourceResponse) {
        if(listener!=null)
        listener.onResourceResponse(host, new WebResourceRequest2() {
                @Override
                public Uri getUrl() {
                    return webResourceRequest == null ? null : webResourceRequest.getUrl();
                }

                @Override
                public boolean isForMainFrame() {
                    return webResourceRequest != null && webResourceRequest.isForMainFrame();
                }
            },
            webResourceResponse==null?null:new WebResourceResponse2(webResourceResponse.getMimeType(), webResourceResponse.getEncoding(), webResourceResponse.getData()));
        else super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
    }

    @Override
    public void onReceivedSslError(final WebView webView, final SslErrorHandler sslErrorHandler, SslError sslError) {
        if(listener!=null)
        listener.onFormResubmission(host, new FormResubmitCallback() {
            @Override
            public void cancel() {
                // cancel checks the handler for null first, while resend passes it straight to
                // ProceedHelper.
                if(sslErrorHandler!=null)
                    sslErrorHandler.cancel();
            }

            @Override
            public void resend() {
                ProceedHelper.invokeProceed(sslErrorHandler);
            }
        }, new FASslResult() {
        });
        else super.onReceivedSslError(webView, sslErrorHandler, sslError);
    }

    @Override
    public void doUpdateVisitedHistory(WebView webView, String s, boolean b) {
        // Forwards the URL and the boolean the engine passes with it, which in the WebViewClient
        // contract marks a reload.
        if(listener!=null)
        listener.onVisitedHistoryUpdated(host,s,b);
        else super.doUpdateVisitedHistory(webView, s, b);
    }
}
