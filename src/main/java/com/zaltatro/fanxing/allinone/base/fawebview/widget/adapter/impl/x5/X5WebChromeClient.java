/*
 * Adapts the Tencent X5 engine's WebChromeClient callbacks to an FAWebChromeClient, so
 * engine-neutral code handles progress, titles, icons, windows, JavaScript dialogs, storage
 * quotas, geolocation, history and file choosers. Each override forwards to the client when it is
 * non-null, passing the FAWebView2 wrapper where the callback carries a view, and otherwise calls
 * the X5 default in super. Where X5 supplies a callback to be answered later, such as a quota
 * updater, the history callback or a file path callback, it is wrapped in a ResultCallback or
 * QuotaCallbacks.QuotaUpdater that forwards the answer and drops it when the X5 callback is null.
 */
package com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.impl.x5;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;

import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FAFileChooserParams;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FAGeolocationCallback;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FAJsPromptResult;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FAJsResult;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FAWebChromeClient;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FAWebView2;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.QuotaCallbacks;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.ResultCallback;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;

public class X5WebChromeClient extends WebChromeClient {

  /**
   * The wrapper handed to the client instead of the X5 view, so client code never depends on X5
   * types for the view.
   */
  private FAWebView2 webView;
  /**
   * May be null, which selects the X5 default for every callback.
   */
  private FAWebChromeClient client;

  public X5WebChromeClient(FAWebView2 webView, FAWebChromeClient client) {
    this.webView = webView;
    this.client = client;
  }

  /**
   * The progress value is forwarded unchanged; no clamping or filtering happens here.
   */
  @Override public void onProgressChanged(WebView view, int newProgress) {
    if (client != null) {
      client.updateProgress(webView, newProgress);
    } else {
      super.onProgressChanged(view, newProgress);
    }
  }

  @Override public void onReceivedTitle(WebView view, String title) {
    if (client != null) {
      client.updateTitle(webView, title);
    } else {
      super.onReceivedTitle(view, title);
    }
  }

  @Override public void onReceivedIcon(WebView view, Bitmap icon) {
    if (client != null) {
      client.updateIcon(webView, icon);
    } else {
      super.onReceivedIcon(view, icon);
    }
  }

  @Override public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
    if (client != null) {
      client.receiveTouchIconUrl(webView, url, precomposed);
    } else {
      super.onReceivedTouchIconUrl(view, url, precomposed);
    }
  }

  /**
   * Custom views are passed through as the raw Android View; only the callback is replaced by an
   * FA type.
   */
  @Override public void onShowCustomView(View view, final IX5WebChromeClient.CustomViewCallback callback) {
    if (client != null) {
      client.showCustomView(view, new FAWebChromeClient.CustomViewCallback() {

      });
    } else {
      super.onShowCustomView(view, callback);
    }
  }

  /**
   * Same as the two-argument form, but also forwards the orientation the page requested.
   */
  @Override public void onShowCustomView(View view, int requestedOrientation, final IX5WebChromeClient.CustomViewCallback callback) {
    if (client != null) {
      client.showCustomViewWithOrientation(view, requestedOrientation, new FAWebChromeClient.CustomViewCallback() {

      });
    } else {
      super.onShowCustomView(view, requestedOrientation, callback);
    }
  }

  @Override public void onHideCustomView() {
    if (client != null) {
      client.hideCustomView();
    } else {
      super.onHideCustomView();
    }
  }

  /**
   * The client's boolean goes back to X5; resultMsg is passed as is, so a client that returns true
   * is the one responsible for completing the new-window request with it.
   */
  @Override public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
    return client != null ? client.handleCreateWindow(webView, isDialog, isUserGesture, resultMsg) : super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
  }

  @Override public void onRequestFocus(WebView view) {
    if (client != null) {
      client.requestWebViewFocus(webView);
    } else {
      super.onRequestFocus(view);
    }
  }

  @Override public void onCloseWindow(WebView view) {
    if (client != null) {
      client.closeWindow(webView);
    } else {
      super.onCloseWindow(view);
    }
  }

  /**
   * For each JavaScript dialog the client's boolean is returned to X5 as whether the dialog was
   * handled; when false the engine applies its own default behaviour.
   */
  @Override public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
    return client != null ? client.handleJsAlert(webView, url, message, new FAJsResult() {

    }): super.onJsAlert(view, url, message, result);
  }

  @Override public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
    return client != null ? client.handleJsConfirm(webView, url, message, new FAJsResult() {

    }): super.onJsConfirm(view, url, message, result);
  }

  /**
   * defaultValue is the prompt's initial text, forwarded so the client can prefill its input.
   */
  @Override public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
      return client != null ? client.handleJsPrompt(webView, url, message, defaultValue, new FAJsPromptResult() {

      }) : super.onJsPrompt(view, url, message, defaultValue, result);
  }

  @Override public boolean onJsBeforeUnload(WebView view, String url, String message, final JsResult result) {
    return client != null ? client.handleJsBeforeUnload(webView, url, message, new FAJsResult() {

    }): super.onJsBeforeUnload(view, url, message, result);
  }

  /**
   * Takes no view argument, so the client is called without the wrapper.
   */
  @Override public boolean onJsTimeout() {
    return client != null ? client.handleJsTimeout() : super.onJsTimeout();
  }

  /**
   * The X5 updater is final so the anonymous QuotaUpdater can call it later, possibly after this
   * method has returned; updateQuota passes newQuota through unchanged and does nothing if X5
   * supplied no updater.
   */
  @Override public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, final WebStorage.QuotaUpdater quotaUpdater) {
    if (client != null) {
      client.requestDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, new QuotaCallbacks.QuotaUpdater() {
        @Override public void updateQuota(long newQuota) {
          if (quotaUpdater != null)
            quotaUpdater.updateQuota(newQuota);
        }
      });
    } else {
      super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
    }
  }

  /**
   * Same wrapping as the database quota case, for the application cache with spaceNeeded and the
   * current quota.
   */
  @Override public void onReachedMaxAppCacheSize(long spaceNeeded, long quota, final WebStorage.QuotaUpdater quotaUpdater) {
    if (client != null) {
      client.requestAppCacheQuota(spaceNeeded, quota, new QuotaCallbacks.QuotaUpdater() {
        @Override public void updateQuota(long newQuota) {
          if (quotaUpdater != null)
            quotaUpdater.updateQuota(newQuota);
        }
      });
    } else {
      super.onReachedMaxAppCacheSize(spaceNeeded, quota, quotaUpdater);
    }
  }

  /**
   * Only the origin string reaches the client; the X5 GeolocationPermissionsCallback is not handed
   * on.
   */
  @Override public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
    if (client != null) {
      client.showGeolocationPrompt(origin, new FAGeolocationCallback() {

      });
    } else {
      super.onGeolocationPermissionsShowPrompt(origin, callback);
    }
  }

  @Override public void onGeolocationPermissionsHidePrompt() {
    if (client != null) {
      client.hideGeolocationPrompt();
    } else {
      super.onGeolocationPermissionsHidePrompt();
    }
  }

  /**
   * History is delivered asynchronously: the client may call receiveValue at any time, and the
   * array goes to X5's callback untouched, null included.
   */
  @Override public void getVisitedHistory(final ValueCallback<String []> historyCallback) {
    if (client != null) {
      client.loadVisitedHistory(new ResultCallback<String[]>() {
        @Override public void receiveValue(String[] strings) {
          if (historyCallback != null)
            historyCallback.onReceiveValue(strings);
        }
      });
    } else {
      super.getVisitedHistory(historyCallback);
    }
  }

  /**
   * The parameter named webView hides the field, so this.webView is needed to give the client the
   * wrapper while super still receives the X5 view.
   */
  @Override
  public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
    return client != null ? client.showFileChooser(this.webView, new ResultCallback<Uri[]>() {
      @Override public void receiveValue(Uri[] uris) {
        if (filePathCallback != null)
          filePathCallback.onReceiveValue(uris);
      }
    }, new FAFileChooserParams() {

    }) : super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
  }

  /**
   * Single-file variant: one Uri comes back instead of an array, and acceptType and capture pass
   * through unchanged.
   */
  @Override
  public void openFileChooser(final ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
    if (client != null) {
      client.openFileChooser(new ResultCallback<Uri>() {
        @Override public void receiveValue(Uri uri) {
          if (filePathCallback != null)
            filePathCallback.onReceiveValue(uri);
        }
      }, acceptType, capture);
    } else {
      super.openFileChooser(filePathCallback, acceptType, capture);
    }
  }
}
