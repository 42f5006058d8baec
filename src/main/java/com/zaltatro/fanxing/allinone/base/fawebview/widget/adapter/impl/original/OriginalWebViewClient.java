/*
 * Adapts the platform android.webkit WebViewClient callbacks to an FAWebViewClient, so
 * engine-neutral code receives events along with the FAWebView2 wrapper instead of the platform
 * WebView. Each override has the same shape: it logs under the tag "OriginalWebViewClient", then
 * hands the event to the FAWebViewClient if one was supplied, or falls back to the default in
 * super if it is null. Request interception converts the client's WebResourceResponse2 back into a
 * platform response through toWebResourceResponse.
 */
package com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.impl.original;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltatro.fanxing.allinone.base.fawebview.widget.ProceedHelper;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FAWebView2;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FAWebViewClient;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FASslResult;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FormResubmitCallback;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.WebResourceRequest2;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.WebResourceResponse2;

public class OriginalWebViewClient extends WebViewClient {

  /**
   * The wrapper passed to every FAWebViewClient call in place of the platform view argument; both
   * fields are set once in the constructor and never reassigned.
   */
  private FAWebView2 webView;
  /**
   * May be null, in which case every callback falls through to the WebViewClient default in super.
   */
  private FAWebViewClient client;

  public OriginalWebViewClient(FAWebView2 webView, FAWebViewClient client) {
    this.webView = webView;
    this.client = client;
  }

  @Override public void onPageFinished(WebView view, String url) {
    Log.d("OriginalWebViewClient", "OriginalWebViewClient onPageFinished url:" + url);
    if (client != null) {
      client.onPageLoadStarted(webView, url);
    } else {
      super.onPageFinished(view, url);
    }
  }

  /**
   * The boolean goes straight back to the engine, so a client returning true takes over the load
   * and the WebView does not navigate to the URL itself.
   */
  @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
    Log.d("OriginalWebViewClient", "OriginalWebViewClient shouldOverrideUrlLoading url:" + url);
    return client != null ? client.shouldOverrideUrl(webView, url) : super.shouldOverrideUrlLoading(view, url);
  }

  @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
    Log.d("OriginalWebViewClient", "OriginalWebViewClient onPageStarted url:" + url);
    if (client != null) {
      client.onFaviconReceived(webView, url, favicon);
    } else {
      super.onPageStarted(view, url, favicon);
    }
  }

  @Override public void onLoadResource(WebView view, String url) {
    Log.d("OriginalWebViewClient", "OriginalWebViewClient onLoadResource url:" + url);
    if (client != null) {
      client.onPageLoadFinished(webView, url);
    } else {
      super.onLoadResource(view, url);
    }
  }

  /**
   * Older string-URL overload: the client gets null as its third argument, and a null result from
   * it becomes a null response, which lets the engine fetch the URL normally.
   */
  @Override public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
    Log.d("OriginalWebViewClient", "OriginalWebViewClient shouldInterceptRequest url:" + url);
    return client != null ? toWebResourceResponse(client.interceptUrlRequest(webView, url, null)): super.shouldInterceptRequest(view, url);
  }

  /**
   * Called on API 21 and later; the platform request is exposed through an anonymous
   * WebResourceRequest2 that reads it on demand, with each getter answering null or false if the
   * request is null.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override public WebResourceResponse shouldInterceptRequest(WebView view, final WebResourceRequest webRequest) {
    Log.d("OriginalWebViewClient", "OriginalWebViewClient shouldInterceptRequest request.url:" + webRequest.getUrl().toString());
    return client != null ? toWebResourceResponse(client.interceptResourceRequest(webView, new WebResourceRequest2() {
      @TargetApi(Build.VERSION_CODES.LOLLIPOP)
      @Override public Uri getUrl() {
        if (webRequest == null)
          return null;
        else
          return webRequest.getUrl();
      }
  
      @Override public boolean isForMainFrame() {
        if (webRequest == null)
          return false;
        else
          return webRequest.isForMainFrame();
      }
    }, null)): super.shouldInterceptRequest(view, webRequest);
  }

  /**
   * Copies MIME type, encoding and data stream into a platform response; a null input returns null
   * so the caller reports "not intercepted" rather than an empty body.
   */
  private WebResourceResponse toWebResourceResponse(WebResourceResponse2 webResourceResponse2) {
    if (webResourceResponse2 == null)
      return null;

    WebResourceResponse response = new WebResourceResponse(webResourceResponse2.getMimeType(), webResourceResponse2.getEncoding(), webResourceResponse2.getData());
    // Response headers can only be set from API 21 on
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      response.setResponseHeaders(webResourceResponse2.getResponseHeaders());
    }

    return response;
  }

  /**
   * Older error callback that reports an integer error code, a description and the failing URL,
   * all passed through unchanged.
   */
  @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    Log.d("OriginalWebViewClient", "OriginalWebViewClient onReceivedError 1");
    if (client != null) {
      client.onMainFrameError(webView, errorCode, description, failingUrl);
    } else {
      super.onReceivedError(view, errorCode, description, failingUrl);
    }
  }

  /**
   * The handler is final so the anonymous callback can act on it after this method returns:
   * cancel() cancels it when it is non-null, and resend() passes it to
   * ProceedHelper.invokeProceed.
   */
  @Override public void onReceivedSslError(final WebView view, final SslErrorHandler sslErrorHandler, SslError error) {
    Log.d("OriginalWebViewClient", "OriginalWebViewClient onReceivedSslError");
    if (client != null) {
      client.onFormResubmission(webView, new FormResubmitCallback() {
        @Override public void cancel() {
          if (sslErrorHandler != null)
            sslErrorHandler.cancel();
        }

        @Override public void resend() {
          ProceedHelper.invokeProceed(sslErrorHandler);
        }
      }, new FASslResult() {

      });
    } else {
      super.onReceivedSslError(view, sslErrorHandler, error);
    }
  }

  /**
   * The URL and the isReload flag reach the client unchanged.
   */
  @Override public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
    Log.d("OriginalWebViewClient", "OriginalWebViewClient doUpdateVisitedHistory url:" + url);
    if (client != null) {
      client.onVisitedHistoryUpdated(webView, url, isReload);
    } else {
      super.doUpdateVisitedHistory(view, url, isReload);
    }
  }
}
