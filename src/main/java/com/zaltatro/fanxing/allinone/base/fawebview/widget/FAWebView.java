/*
 * A FrameLayout that hosts a single FAWebView2 engine, chosen once in the constructor: the static
 * provider may select the X5 core, and otherwise it falls back to OriginalWebView. Public methods
 * forward to that engine and do nothing once destroyWebView has cleared it. A client passed to
 * setWebViewClient is wrapped in InnerWebViewClient. On a main-frame error, that wrapper stops
 * loading and covers the engine with a lazily built error TextView, whose click reloads when the
 * network is up. New loads, reloads and favicon callbacks hide the overlay again, and all overlay
 * changes are posted to the main looper.
 */
package com.zaltatro.fanxing.allinone.base.fawebview.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FAWebChromeClient;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FAWebSettings;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FAWebView2;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.FAWebViewClient;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.impl.original.OriginalWebView;
import com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter.impl.x5.X5WebView;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

import java.util.Map;

public class FAWebView extends FrameLayout {

    private static final String TAG = "FAWebView";

    private FAWebView2 webView;

    /**
     * Static, so it affects every FAWebView built after it is set; views built earlier keep the
     * engine they already chose.
     */
    private static WebViewCoreProvider coreProvider;
    private TextView networkErrorView;

    public static void setWebViewCoreProvider(WebViewCoreProvider provider) {
        coreProvider = provider;
    }

    public FAWebView(Context context) {
        super(context);
        initWebView();
    }

    public FAWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public FAWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView();
    }

    /**
     * Any exception from the provider or from building X5WebView is swallowed, which leaves
     * webView null and triggers the fallback below.
     */
    private void initWebView() {
        if (coreProvider != null) {
            try {
                int coreType = coreProvider.getCoreType();
                // The availability check runs on every construction; an unavailable provider or
                // any core type other than 2 gives the original engine.
                if (coreProvider.isAvailable()) {
                    // core type 2 selects the X5 core
                    if (coreType == 2) {
                        webView = new X5WebView(this.getContext());
                    }
                }
            } catch (Exception ignored) {
            }
        }

        if (webView == null) {
            webView = new OriginalWebView(getContext());
        }

        // Both engine classes are added as children, so the adapter object is relied on to also be
        // a View.
        View webview = (View) webView;
        // Detaches the engine from any earlier parent, because Android's addView throws
        // IllegalStateException for a child that already has one.
        if (webview.getParent() instanceof ViewGroup) {
            ((ViewGroup) webview.getParent()).removeView(webview);
        }
        // Added before the error view, so the error view, added later, is drawn above it in the
        // FrameLayout.
        addView(webview, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void loadUrl(String url) {
        loadUrlWithHeaders(url, null);
    }

    protected void loadUrlWithHeaders(String url, Map<String, String> headers) {
        // Null or empty URLs return early, and the error overlay is left as it was.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        hideNetworkErrorView();
        if (webView != null) {
            webView.loadUrl(url, headers);
        }
    }

    public void loadDataWithBaseUrl(String baseUrl, String data, String mimeType, String encoding, String failingUrl) {
        hideNetworkErrorView();
        if (webView != null) {
            webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, failingUrl);
        }
    }

    public void reload() {
        hideNetworkErrorView();
        if (webView != null) {
            webView.reload();
        }
    }

    public String getUrl() {
        // Returns an empty string rather than null once the engine is destroyed.
        return webView != null ? webView.getUrl() : "";
    }

    public FAWebSettings getSettings() {
        return webView != null ? webView.getFAWebSettings() : null;
    }

    public void setWebViewClient(FAWebViewClient client) {
        if (webView != null) {
            // Null clears the client without wrapping; a new wrapper is made on each call, so the
            // error overlay works only for clients set through here.
            webView.setFAWebViewClient(client == null ? null : new InnerWebViewClient(client));
        }
    }

    public void setWebChromeClient(FAWebChromeClient client) {
        if (webView != null) {
            webView.setFAWebChromeClient(client);
        }
    }


    @SuppressLint("JavascriptInterface")
    public void addJsInterface(Object object, String name) {
        if (webView != null) {
            webView.addJavascriptInterface(object, name);
        }
    }

    public void removeJsInterface(String name) {
        if (webView != null) {
            webView.removeJavascriptInterface(name);
        }
    }

    public IX5WebViewExtension getX5WebViewExtension() {
        if (webView != null) {
            return webView.getX5WebViewExtension();
        }
        return null;
    }

    public void setWebContentsDebugable(boolean debugable) {
        if (webView != null) {
            webView.setWebContentsDebugable(debugable);
        }
    }

    public static void setDataDirectorySuffix(String suffix) {
        // Android allows this suffix only from API 28, and it must be set before any WebView is
        // created in the process; older versions skip the call.
        if (Build.VERSION.SDK_INT >= 28) {
            WebView.setDataDirectorySuffix(suffix);
        }
    }

    @Override
    public void setBackgroundColor(int i) {
        // Colours both the container and the engine, so the same colour shows wherever either one
        // is visible.
        super.setBackgroundColor(i);
        if (webView != null) {
            webView.setBackgroundColor(i);
        }
    }

    /**
     * The call is not passed to super, so only the engine's layer type changes, not the
     * container's.
     */
    @Override
    public void setLayerType(int layerType, Paint paint) {
        if (webView != null) {
            webView.setLayerType(layerType, paint);
        }
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean horizontalScrollBarEnabled) {
        if (webView != null) {
            webView.setHorizontalScrollBarEnabled(horizontalScrollBarEnabled);
        }
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean verticalScrollBarEnabled) {
        if (webView != null) {
            webView.setVerticalScrollBarEnabled(verticalScrollBarEnabled);
        }
    }

    /**
     * The listener goes on the engine instead of the container, so focus changes of the frame
     * itself are not reported.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        if (webView != null) {
            webView.setOnFocusChangeListener(l);
        }
    }

    /**
     * After this, each forwarding method is a no-op, getUrl returns "" and getSettings returns
     * null.
     */
    public void destroyWebView() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * The view is built once and reused; the listener is replaced on each call, so a click acts on
     * the most recent failing view.
     */
    private void showNetworkErrorView(OnClickListener listener) {
        Log.d(TAG, "FAWebView showNetworkErrorView");
        if (networkErrorView == null) {
            networkErrorView = new TextView(getContext());
            networkErrorView.setBackgroundColor(Color.parseColor("#dddddd"));
            networkErrorView.setGravity(Gravity.CENTER);
            networkErrorView.setText("网络异常, 请检查网络后重试");
            addView(networkErrorView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        networkErrorView.setOnClickListener(listener);
        networkErrorView.setVisibility(View.VISIBLE);
    }

    private void hideNetworkErrorView() {
        if (networkErrorView != null) {
            networkErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * An inner class, so it can show and hide the outer view's error overlay.
     */
    private class InnerWebViewClient extends DelegatingWebViewClient {
        private Handler handler;

        public InnerWebViewClient(FAWebViewClient webViewClient) {
            super(webViewClient);
        }

        @Override
        public void onMainFrameError(final FAWebView2 webView, int errorCode, String description, String failingUrl) {
            Log.d(TAG, "FAWebView InnerWebViewClient onReceivedError");
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (webView == null) {
                        return;
                    }
                    // Loading stops before the overlay appears, so the failed page does not keep
                    // loading beneath it.
                    webView.stopLoading();
                    showNetworkErrorView(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retries only when a network is available. Otherwise the overlay
                            // stays and a short toast is shown, so every click re-checks.
                            if (NetworkUtils.isNetworkAvailable(FAWebView.this.getContext())) {
                                hideNetworkErrorView();
                                webView.reload();
                            } else {
                                Toast.makeText(FAWebView.this.getContext(), "网络未连接，请联网后再试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        }

        @Override
        public void onFaviconReceived(FAWebView2 view, String icon, Bitmap favicon) {
            // The wrapped client is notified first; the hide is then posted, because a favicon
            // shows that the page is loading again.
            super.onFaviconReceived(view, icon, favicon);
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    hideNetworkErrorView();
                }
            });
        }

        private Handler getMainHandler() {
            // Created lazily, once per wrapper, and bound to the main looper so that posted work
            // touches views on the UI thread.
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            return handler;
        }
    }
}
