/*
 * A WebView subclass whose constructor applies all of its configuration once: JavaScript, DOM
 * storage, database, wide viewport, a user agent extended with the app's package name and version
 * code, zoom, geolocation storage and cookie settings, plus a page client, a chrome client and a
 * download listener. The page client records the first and the latest started URL. Download and
 * navigation decisions go to an optional WebCallback. JavaScript confirm dialogs are offered first
 * to a JsBridge2, which can send URLs back into this view's loadUrl. Any failure during setup is
 * swallowed, so the view is still built with only the settings applied before the failure.
 */
package talvarix.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public class ConfiguredWebView extends WebView {
    /**
     * Set after construction through setWebViewEvenDispatcher; until then downloads and navigation
     * are not forwarded, and both call sites check for null.
     */
    private WebCallback eventDispatcher;
    private Context context;
    /**
     * Bound to the main looper so the alert toast is shown on the UI thread whichever thread
     * delivers the alert.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Filled by the first onPageStarted while it is empty; setting it back to null makes the next
     * page start record a new first URL.
     */
    public String firstUrl = null;
    private String loadedUrl = null;
    /**
     * Stays null if setup throws before the bridge is created, which is why onJsConfirm checks it.
     */
    JsBridge2 jsBridge;

    private boolean zoomEnabled = true;

    static {
        SdkLoadIndicator_58.trigger();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public ConfiguredWebView(Context context) {
        super(context, null);
        this.context = context;
        try {
            this.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition,
                        String mimetype, long contentLength) {

                    // Records the page URL current when the download starts, not the download URL;
                    // the download URL and content disposition are what the dispatcher receives.
                    loadedUrl = getUrl();

                    if (eventDispatcher != null){
                        eventDispatcher.onMessage(url, contentDisposition);
                    }
                }
            });
            this.setWebViewClient(new PageClient());
            this.setWebChromeClient(new ChromeClient());

            // 使用JS
            getSettings().setJavaScriptEnabled(true);
            // 开启数据库
            getSettings().setDatabaseEnabled(true);
            // 开启Dom存储
            getSettings().setDomStorageEnabled(true);
            // UseWideViewport
            getSettings().setUseWideViewPort(true);
            // 缓存模式
            getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

            // The result has the form "<default agent> <package>/<versionCode>", for example a
            // version code of 7 appends " pkg.name/7".
            String defUserAgent = getSettings().getUserAgentString();
            PackageManager pm = SdkEnv.getAppContext().getPackageManager();
            String pkgName = this.context.getPackageName();
            // A lookup failure here jumps to the outer catch and skips every later step: zoom, the
            // bridge, geolocation, cookies and interface removal.
            int versionCode = pm.getPackageInfo(pkgName, 0).versionCode;
            getSettings().setUserAgentString(
                    new StringBuilder().append(defUserAgent).append(" " + pkgName + "/" + versionCode).toString()); // UserAgent

            // Zoom stays off on devices whose model name starts with "oms", in any letter case.
            if (!Build.MODEL.toLowerCase().startsWith("oms")) {
                if (zoomEnabled) {
                    getSettings().setSupportZoom(true);// 缩放
                    getSettings().setBuiltInZoomControls(true);// 缩放控件
                }
            }

            // The bridge's load requests come back into this view, so it can navigate the page it
            // is attached to.
            jsBridge = new JsBridge2(this.context, new UrlCallback() {
                @Override
                public void onLoadUrl(String url) {
                    loadUrl(url);
                }
            });

            // Mode 0 is Context.MODE_PRIVATE; getDir creates the "database" directory if it does
            // not exist yet.
            String appDatabasePath = SdkEnv.getAppContext().getDir("database", 0).getPath();
            getSettings().setGeolocationEnabled(true);// 定位
            getSettings().setGeolocationDatabasePath(appDatabasePath);

            if (Build.VERSION.SDK_INT >= 21) {
                getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            if (Build.VERSION.SDK_INT >= 21) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
            }
            // Removes these three named JavaScript interfaces from the view on API 11 and above.
            if (Build.VERSION.SDK_INT >= 11) {
                removeJavascriptInterface("searchBoxJavaBridge_");
                removeJavascriptInterface("accessibility");
                removeJavascriptInterface("accessibilityTraversal");
            }
        } catch (Throwable thr) {}
    }

    /**
     * Null until a page has started or a download has begun.
     */
    public String getCurrentUrl(){
        return this.loadedUrl;
    }

    public void setWebViewEvenDispatcher(WebCallback cb){
        this.eventDispatcher = cb;
    }

    @SdkMark(code = 58)
    final class PageClient extends WebViewClient {
        public void doUpdateVisitedHistory(WebView paramWebView, String paramString, boolean paramBoolean) {
            super.doUpdateVisitedHistory(paramWebView, paramString, paramBoolean);
        }

        /**
         * Exceptions thrown by the default handling are ignored, so a page finish never propagates
         * an error.
         */
        public void onPageFinished(WebView view, String url) {
            try{
                super.onPageFinished(view, url);
            } catch(Exception e){
            }
        }

        public void onPageStarted(WebView view, String url, Bitmap paramBitmap) {
            super.onPageStarted(view, url, paramBitmap);

            // Only the first start is kept, which may include redirects that start before the
            // final page.
            if (TextUtils.isEmpty(firstUrl)) {
                firstUrl = url;
            }

            // Updated on every page start, so after redirects it holds the latest URL.
            loadedUrl = url;
        }

        @Override
        public void onReceivedError(WebView paramWebView,
                                    int paramInt, String paramString1, String paramString2) {
            super.onReceivedError(paramWebView, paramInt, paramString1, paramString2);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            // Without a dispatcher this returns false and the WebView loads the URL itself.
            if (eventDispatcher != null){
                return eventDispatcher.shouldOverride(webview, url);
            }
            return false;
        }
    }

    @SdkMark(code = 58)
    final class ChromeClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            callback.invoke(origin, true, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
        }

        @Override
        public boolean onJsAlert(WebView paramWebView, String paramString1, String paramString2,
                                 JsResult paramJsResult) {
            // The toast only mirrors the message; the default result is still returned, so the
            // WebView handles the alert as usual.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SdkEnv.getAppContext(), paramString2, Toast.LENGTH_SHORT).show();
                }
            });
            return super.onJsAlert(paramWebView, paramString1, paramString2, paramJsResult);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            // An empty message, a missing bridge or a message the bridge does not handle falls
            // back to default handling, and false is returned unless the default returns true. A
            // handled message is confirmed, so the page's confirm() receives true.
            if (TextUtils.isEmpty(message) || jsBridge == null
                    || !jsBridge.handleJsMessage(url, message)) {
                if (super.onJsConfirm(view, url, message, result)) {
                    return true;
                }
            } else {
                if (result != null) {
                    result.confirm();
                }

                return true;
            }
            return false;
        }

        /**
         * Progress updates are ignored.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            super.onShowCustomView(view, requestedOrientation, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }
    }
}
