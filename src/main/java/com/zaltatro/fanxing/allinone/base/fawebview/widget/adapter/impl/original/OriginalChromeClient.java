/*
 * Adapts the platform WebChromeClient to FAWebChromeClient; OriginalWebView creates one for each
 * non-null setFAWebChromeClient call, binding itself and the host listener. Every override follows
 * one pattern. With a listener set, the event goes to the matching FAWebChromeClient method with
 * the stored FAWebView2 instead of the WebView argument, and platform callbacks are replaced by
 * adapter objects. With no listener, the superclass default runs. Boolean answers from the
 * listener reach WebView unchanged, so FAWebChromeClient's default of false from handleJsAlert,
 * for example, makes WebView show its own alert dialog.
 */
package com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.impl.original;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FAFileChooserParams;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FAGeolocationCallback;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FAJsPromptResult;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FAJsResult;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FAWebChromeClient;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FAWebView2;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.QuotaCallbacks;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.ResultCallback;

public class OriginalChromeClient extends WebChromeClient {
    /**
     * The view handed to every listener call; OriginalWebView passes itself, so it is the same
     * object as the platform view.
     */
    private FAWebView2 webView;
    /**
     * Host hooks; when null, each override falls back to the WebChromeClient default.
     */
    private FAWebChromeClient listener;

    public OriginalChromeClient(FAWebView2 webView2, FAWebChromeClient client) {
        this.webView = webView2;
        this.listener = client;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if(listener != null) {
            listener.updateProgress(webView, newProgress);
        } else {
            super.onProgressChanged(view, newProgress);
        }

    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if(listener != null) {
            listener.updateTitle(webView, title);
        } else {
            super.onReceivedTitle(view, title);
        }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        if(listener != null) {
            listener.updateIcon(webView, icon);
        } else {
            super.onReceivedIcon(view, icon);
        }
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        if(listener != null) {
            listener.receiveTouchIconUrl(webView, url, precomposed);
        } else {
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if(listener != null) {
            listener.showCustomView(view, new FAWebChromeClient.CustomViewCallback(){
            });
        } else {
            super.onShowCustomView(view, callback);
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {

        if(listener != null) {
            listener.showCustomViewWithOrientation(view, requestedOrientation, new FAWebChromeClient.CustomViewCallback(){

            });
        } else {
            super.onShowCustomView(view, requestedOrientation, callback);
        }
    }

    @Override
    public void onHideCustomView() {
        if(listener != null) {
            listener.hideCustomView();
        } else {
            super.onHideCustomView();
        }
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        if(listener != null) {
            return listener.handleCreateWindow(webView, isDialog, isUserGesture, resultMsg);
        }
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void onRequestFocus(WebView view) {
        if(listener != null) {
            listener.requestWebViewFocus(webView);
        } else {
            super.onRequestFocus(view);
        }
    }

    @Override
    public void onCloseWindow(WebView view) {
        if(listener != null) {
            listener.closeWindow(webView);
        } else {
            super.onCloseWindow(view);
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if(listener != null) {
            return listener.handleJsAlert(webView, url, message, new FAJsResult(){

            });
        }
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        if(listener != null) {
            return listener.handleJsConfirm(webView, url, message, new FAJsResult(){

            });
        }
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if(listener != null) {
            return listener.handleJsPrompt(webView, url, message, defaultValue, new FAJsPromptResult(){

            });
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        if(listener != null) {
            return listener.handleJsBeforeUnload(webView, url, message, new FAJsResult(){

            });
        }
        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public boolean onJsTimeout() {
        if(listener != null) {
            return listener.handleJsTimeout();
        }
        return super.onJsTimeout();
    }


    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, final WebStorage.QuotaUpdater quotaUpdater) {
        if(listener != null) {
            listener.requestDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize, totalUsedQuota, new QuotaCallbacks.QuotaUpdater(){
                @Override
                public void updateQuota(long quota) {
                    if(quotaUpdater != null) {
                        quotaUpdater.updateQuota(quota);
                    }
                }
            });
        } else {
            super.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize, totalUsedQuota, quotaUpdater);
        }
    }

    @Override
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, final WebStorage.QuotaUpdater quotaUpdater) {
        if(listener != null) {
            listener.requestAppCacheQuota(requiredStorage, quota, new QuotaCallbacks.QuotaUpdater(){
                @Override
                public void updateQuota(long quota) {
                    if(quotaUpdater != null) {
                        quotaUpdater.updateQuota(quota);
                    }
                }
            });
        } else {
            super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if(listener != null) {
            listener.showGeolocationPrompt(origin, new FAGeolocationCallback(){});
        } else {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        if(listener != null) {
            listener.hideGeolocationPrompt();
        } else {
            super.onGeolocationPermissionsHidePrompt();
        }
    }

    @Override
    public void getVisitedHistory(final ValueCallback<String[]> historyCallback) {
        if(listener != null) {
            listener.loadVisitedHistory(new ResultCallback<String[]>(){
                @Override
                public void receiveValue(String[] value) {
                    if(historyCallback != null) {
                        historyCallback.onReceiveValue(value);
                    }
                }
            });
        } else {
            super.getVisitedHistory(historyCallback);
        }
    }



    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (listener != null) {
            // Uses this.webView because the parameter named webView shadows the field and is the
            // platform view.
            return listener.showFileChooser(this.webView, new ResultCallback<Uri[]>(){
                @Override
                public void receiveValue(Uri[] value) {
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(value);
                    }
                }
            }, new FAFileChooserParams(){

            });
        } else {
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
    }
}
