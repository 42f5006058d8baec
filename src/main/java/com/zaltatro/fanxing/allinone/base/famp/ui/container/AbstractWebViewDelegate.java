/*
 * Base for mini-app web view delegates: it configures a FAWebView, exposes a script bridge to it
 * and serves the app's own resources to it. attachView runs the subclass hooks onInit and
 * onViewAttached, then places contentView in the parent; the base never assigns webView,
 * contentView or mpInstance, which are set by subclasses or from outside. initWebView applies
 * settings and a user-agent token, installs the two client classes and exposes a JSScriptProcessor
 * under the name JsSDK. loadUrl takes mpInfo from the app instance and loads its argument against
 * the app's base URL, after which WebClient answers in-app resource requests from that mpInfo.
 */
package com.zaltatro.fanxing.allinone.base.famp.ui.container;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.zaltatro.fanxing.allinone.base.a.a.Logger;
import com.zaltatro.fanxing.allinone.base.famp.AppInstance;
import com.zaltatro.fanxing.allinone.base.famp.ContainerHolder;
import com.zaltatro.fanxing.allinone.base.famp.core.env.EnvConfig;
import com.zaltatro.fanxing.allinone.base.famp.core.context.MPInfo;
import com.zaltatro.fanxing.allinone.base.famp.core.ipc.crash.MessageFactory;
import com.zaltatro.fanxing.allinone.base.famp.sdk.js.JSSDKScript;
import com.zaltatro.fanxing.allinone.base.famp.sdk.js.JSScriptProcessor;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.FAWebView;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FAWebChromeClient;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FAWebSettings;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FAWebView2;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FAWebViewClient;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FASslResult;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FormResubmitCallback;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.WebResourceRequest2;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.WebResourceResponse2;

import java.io.ByteArrayInputStream;

/**
 * 小程序WebViewDelegate基类
 */
public abstract class AbstractWebViewDelegate implements ViewDelegateCallback {
    /**
     * Main-looper handler; loadUrl posts its load here so the web view is touched on the UI
     * thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public FAWebView webView;
    protected String appId;
    /**
     * While non-null, WebClient stops intercepting requests and cancels form resubmissions; the
     * base class never assigns it.
     */
    public String url;
    public ViewGroup contentView;
    public ViewGroup parentView;
    public JSScriptProcessor jsBridge;
    public AppInstance mpInstance;
    /**
     * Set by loadUrl and read by WebClient to decide which requests are served locally; requests
     * before the first loadUrl pass through untouched.
     */
    public MPInfo mpInfo;
    public Context context;

    AbstractWebViewDelegate(String appId) {
        Logger.debug("FAMP", "AbsMPWebViewDelegate new");
        this.appId = appId;
    }

    /**
     * 初始化
     */
    public void onInit() {

    }

    /**
     * 挂载View
     */
    public void onViewAttached() {

    }

    /**
     * 把view添加至布局中
     *
     * @param parentView 布局
     */
    public void attachView(ViewGroup parentView) {
        Logger.debug("FAMP", "AbsMPWebViewDelegate attachView");
        this.parentView = parentView;
        context = parentView.getContext().getApplicationContext();
        if (this.parentView == null) {
            return;
        }
        //1.子类初始化
        onInit();
        //2.子类绑定view
        onViewAttached();
        //3.添加view
        removeContentView();
        // contentView is checked only after the hooks have run, so one they set is what gets
        // added; if it is still null nothing is added.
        if (this.contentView != null) {
            this.parentView.addView(this.contentView, -1, -1);
        }
    }

    /**
     * 把view从布局中移除
     */
    public void detachView() {
        Logger.debug("FAMP", "MPWidgetDelegate detachView");
        removeContentView();
        parentView = null;
        context = null;
    }

    /**
     * 把contentView从布局中移除
     */
    private void removeContentView() {
        if (contentView != null) {
            ViewParent parent = contentView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(contentView);
            }
        }
    }

    /**
     * 初始化WebView
     */
    public void initWebView() {
        // Must run after webView is set; with no web view nothing is configured and jsBridge stays
        // unset.
        if (webView == null) {
            return;
        }
        FAWebSettings settings = webView.getSettings();
        applyWebSettings(settings);
        appendUserAgent(webView);
        webView.setWebViewClient(new WebClient());
        webView.setWebChromeClient(new ChromeClient());
        // A new bridge is made on each call, bound to this appId and web view; page script reaches
        // it through the JSSDKScript wrapper under the name JsSDK.
        jsBridge = new JSScriptProcessor(appId, webView);
        webView.addJsInterface(new JSSDKScript(jsBridge), "JsSDK");
        // Interfaces under these three names, if any are registered, are removed so page script
        // cannot call them.
        webView.removeJsInterface("searchBoxJavaBridge_");
        webView.removeJsInterface("accessibility");
        webView.removeJsInterface("accessibilityTraversal");
        Logger.debug("FAMP", "initWebViewConfig is x5 webview:" + webView.getX5WebViewExtension());
        //非默认环境或开启日志时允许调试WebView
        webView.setWebContentsDebugable(!EnvConfig.getInstance().isDefaultEnv() || Logger.isEnabled());

    }

    /**
     * 设置配置
     *
     * @param settings 配置信息
     */
    private void applyWebSettings(FAWebSettings settings) {
        // JavaScript must stay enabled for the JsSDK bridge to be callable; file access and
        // password saving are turned off.
        settings.setSavePassword(false);
        settings.setAllowFileAccess(false);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);
        settings.setLayoutAlgorithm(FAWebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true); // If true, the WebView has a
        // viewport meta tag or is
        // using "wide viewport",
        // it will use the view port
        // value
        settings.setLoadWithOverviewMode(true); // defines whether the WebView
        // loads pages in
        // overview mode
        settings.setCacheMode(2);
    }

    /**
     * 添加UA相关标识
     *
     * @param webView webview
     */
    private static void appendUserAgent(FAWebView webView) {
        // The UA is cut at the first occurrence of the marker token and the token is appended
        // again with version 1, so repeated calls leave exactly one: "UA TOKEN/1 X" becomes "UA",
        // then "UA TOKEN/1". Anything that followed the token is dropped.
        FAWebSettings settings = webView.getSettings();
        String ua = settings.getUserAgent();
        int pos = ua.indexOf(" Fanxing3");
        if (pos != -1) {
            ua = ua.substring(0, pos);
        }
        settings.setUserAgent(ua + " Fanxing3/" + 1);
    }

    /**
     * Serves mini-app resources from local data and routes web view load events to the delegate's
     * hooks.
     */
    public class WebClient extends FAWebViewClient {

        @Override
        public WebResourceResponse2 interceptResourceRequest(FAWebView2 view, WebResourceRequest2 request, RequestInterceptor interceptor) {
            // A request without a URL is left to normal loading.
            if (request.getUrl() == null) {
                return null;
            }
            return interceptUrlRequest(view, request.getUrl().toString(), interceptor);
        }

        @Override
        public WebResourceResponse2 interceptUrlRequest(FAWebView2 view, String url, RequestInterceptor interceptor) {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            if (AbstractWebViewDelegate.this.url != null) {
                return null;
            }
            if (mpInfo == null) {
                return null;
            }
            if (MPInfo.isValidUrl(url)) {
                if (!mpInfo.isHostAllowed(url)) {
                    Logger.debug("FAMP", "MPWebViewClient shouldInterceptRequest 外链");
                    return new WebResourceResponse2(null, null, new ByteArrayInputStream(new byte[]{}));
                }
                byte[] data = mpInfo.readResourceBytes(url);
                if (data != null) {
                    return new WebResourceResponse2(null, null, new ByteArrayInputStream(data));
                }
            }
            return null;
        }

        @Override
        public void onFaviconReceived(FAWebView2 view, String url, Bitmap favicon) {
            Logger.debug("FAMP", "onPageStarted");
            onPageStarted();
            onPageChanged();
            super.onFaviconReceived(view, url, favicon);
        }

        @Override
        public void onPageLoadStarted(FAWebView2 view, String url) {
            Logger.debug("FAMP", "onPageFinished");
            onPageFinished();
            onPageChanged();
            Message message = MessageFactory.obtainMessage(appId);
            message.what = 14;
            ContainerHolder.getContainer().getIpc().send(message);
            super.onPageLoadStarted(view, url);
        }

        @Override
        public void onMainFrameError(FAWebView2 view, int errorCode, String description,
                                     String failingUrl) {
            // onPageFinished runs before onPageError, so subclasses see the load end before the
            // error.
            onPageFinished();
            onPageError();
            super.onMainFrameError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onFormResubmission(FAWebView2 view, FormResubmitCallback callback, FASslResult sslResult) {
            // While url is set, a resubmission is always cancelled; otherwise the superclass
            // decides.
            if (url != null) {
                callback.cancel();
                return;
            }
            super.onFormResubmission(view, callback, sslResult);
        }
    }

    /**
     * 监听加载状态
     */
    public void onPageChanged() {

    }

    /**
     * Adds nothing to FAWebChromeClient; installing it gives that class's default behaviour.
     */
    private class ChromeClient extends FAWebChromeClient {
    }

    /**
     * 进入网页
     */
    public void onPageStarted() {

    }

    /**
     * 网页加载结束
     */
    public void onPageFinished() {

    }

    /**
     * 释放资源; DelegateManager.remove calls it when the app goes away, subclasses free what they hold.
     */
    public void release() {

    }

    /**
     * 加载网页
     */
    public void loadUrl(final String targetUrl) {
        // Without an app instance nothing happens, not even onPageError; mpInfo is refreshed first
        // so interception uses the current value.
        if (mpInstance == null) {
            return;
        }
        mpInfo = mpInstance.getContext().getMpInfo();
        if (TextUtils.isEmpty(targetUrl)) {
            onPageError();
            return;
        }
        // targetUrl is passed in the data position of loadDataWithBaseUrl, with mpInfo's base URL
        // and the other three arguments null, so relative references in it resolve to that base
        // and can be served by interceptUrlRequest.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (webView == null) {
                    return;
                }
                webView.loadDataWithBaseUrl(mpInfo.getBaseUrl(), targetUrl, null, null, null);
            }
        });
    }

    /**
     * 重新加载当前网页
     */
    public void reload() {
        // The field is read once into a local so the null check and the reload use the same
        // object.
        FAWebView webView = this.webView;
        if (webView == null) {
            return;
        }
        webView.reload();
    }

}
