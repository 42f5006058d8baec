/*
 * Defines the host-side hooks for page events: progress, title, icons, custom views, windows,
 * JavaScript dialogs, storage quota, geolocation and file choosing. A host subclasses this and
 * overrides only the hooks it needs. OriginalChromeClient forwards the platform WebChromeClient
 * callbacks into these methods, passing FAWebView2 where the platform passes its own WebView.
 * Unless overridden, every hook does nothing or returns a fixed default. The handle methods and
 * showFileChooser return false, except handleJsTimeout, which returns true. Quota requests hand
 * the current quota straight back, and openFileChooser answers at once with null.
 */
package com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;

/**
 * Every boolean result is returned unchanged to the platform callback by OriginalChromeClient, so
 * these defaults decide what WebView does when a subclass does not override them.
 */
public class FAWebChromeClient {

    //更新页面的加载进度；
    public void updateProgress(FAWebView2 webView2, int newProgress) {
    }

    //更新当前页面的icon（地址栏位置显示的图标）；
    public void updateIcon(FAWebView2 webView2, Bitmap icon) {

    }

    //更新当前webview中的页面标题；
    public void updateTitle(FAWebView2 webView2, String title) {

    }

    //通知宿主当前页面的触摸图标地址；
    public void receiveTouchIconUrl(FAWebView2 webView2, String url, boolean precomposed) {

    }

    //请求获取当前webview中的历史访问记录；此接口是回调方法需要在返回调用 callback#receiveValue 来设置获取的历史访问记录
    public void loadVisitedHistory(ResultCallback<String[]> callback) {

    }

    //通知宿主当前页面需要显示自定义View组件进行页面交互；
    public void showCustomView(View view, CustomViewCallback callback) {

    }

    //通知宿主当前页面需要显示自定义View组件进行页面交互；
    public void showCustomViewWithOrientation(View view, int requestedOrientation, CustomViewCallback callback) {

    }

    //通知宿主当前页面的交互已经处理完成，宿主需要消耗该自定义的组件；
    public void hideCustomView() {

    }

    //请求创建新的Webview对象；
    public boolean handleCreateWindow(FAWebView2 webView2, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // With OriginalChromeClient this false reaches WebView, meaning no new window was created;
        // a subclass that returns true must deliver resultMsg itself.
        return false;
    }

    //通知宿主当前的Webview请求获取焦点；
    public void requestWebViewFocus(FAWebView2 webView2) {

    }

    //通知宿主需要关闭指定的Webview对象；
    public void closeWindow(FAWebView2 webView2) {

    }

    //请求处理Javascript中的alert方法对于的提示信息；
    public boolean handleJsAlert(FAWebView2 webView2, String url, String message, FAJsResult result) {
        // False tells WebView the alert was not handled here, so WebView shows its own dialog; the
        // confirm, prompt and before-unload hooks below use the same convention.
        return false;
    }

    //请求处理Javascript中的confirm方法对于的提示信息；
    public boolean handleJsConfirm(FAWebView2 webView2, String url, String message, FAJsResult result) {
        return false;
    }

    //请求处理Javascript中的prompt方法对于的提示信息；
    public boolean handleJsPrompt(FAWebView2 webView2, String url, String message, String defaultValue, FAJsPromptResult result) {
        return false;
    }

    //请求处理Javascript中的onBeforeUnload方法对于的提示信息；
    public boolean handleJsBeforeUnload(FAWebView2 webView2, String url, String message, FAJsResult result) {
        return false;
    }

    //请求处理Javascript超时的情形；
    public boolean handleJsTimeout() {
        return true;
    }


    //当前WebStorage存储已达到指定的大小之后，请求对当前存储空间进行额度修改；
    public void requestDatabaseQuota(String url, String databaseIdentifie, long quota, long estimatedDatabaseSize, long totalQuota, QuotaCallbacks.QuotaUpdater quotaUpdater) {
        // The default keeps storage unchanged by granting back the current quota; for example, a 5
        // MB quota stays 5 MB.
        if (quotaUpdater != null) {
            quotaUpdater.updateQuota(quota);
        }
    }

    //当前WebView对AppCache已达到最大存储空间时，请求组件宿主对当前存储空间进行额度修改；
    public void requestAppCacheQuota(long requiredStorage, long quota, QuotaCallbacks.QuotaUpdater quotaUpdater) {
        // Same reply as requestDatabaseQuota: quota is returned unchanged, so requiredStorage is
        // granted only if a subclass passes a larger value.
        if (quotaUpdater != null) {
            quotaUpdater.updateQuota(quota);
        }
    }

    public void showGeolocationPrompt(String origin, FAGeolocationCallback callback) {

    }

    public void hideGeolocationPrompt() {

    }

    //请求显示文件选择器；返回 true 表示已处理
    public boolean showFileChooser(FAWebView2 webView, ResultCallback<Uri[]> resultCallback, FAFileChooserParams fileChooserParams) {
        return false;
    }

    /**
     * Has no members; OriginalChromeClient passes a new anonymous instance to the showCustomView
     * hooks.
     */
    public static interface CustomViewCallback {

    }

    /**
     * Answers with null at once so the waiting callback is not left pending; a null callback is
     * tolerated.
     */
    public void openFileChooser(ResultCallback<Uri> resultCallback, String acceptType, String capture) {
        if (resultCallback != null) {
            resultCallback.receiveValue(null);
        }
    }
}
