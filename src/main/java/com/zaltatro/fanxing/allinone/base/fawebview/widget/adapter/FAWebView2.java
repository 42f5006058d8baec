/*
 * Gives the host one view contract to program against, and OriginalWebView implements it over the
 * platform WebView. The implementation wraps the FA clients set through setFAWebChromeClient and
 * setFAWebViewClient into platform clients bound to the view. getX5WebViewExtension may return
 * null, as OriginalWebView always does.
 */
package com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.view.View;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

import java.util.Map;

/**
 * 可以持有 WebView , X5WebView 的adapter
 */
public interface FAWebView2 {
    void loadUrl(String url,Map<String,String> map);
    void setBackgroundColor(int color);
    void setWebContentsDebugable(boolean debugable);
    void setHorizontalScrollBarEnabled(boolean horizontalScrollBarEnabled);
    void setVerticalScrollBarEnabled(boolean verticalScrollBarEnabled);

    /**
     * OriginalWebView builds the settings wrapper on the first call and returns the same instance
     * on every later call.
     */
    FAWebSettings getFAWebSettings();
    IX5WebViewExtension getX5WebViewExtension();


    void setFAWebChromeClient(FAWebChromeClient wvc);

    void setFAWebViewClient(FAWebViewClient wvc);

    void reload();

    void stopLoading();

    String getUrl();

    void destroy();

    void setOnFocusChangeListener(View.OnFocusChangeListener listener);

    @SuppressLint("JavascriptInterface")
    void addJavascriptInterface(Object object,String name);

    void removeJavascriptInterface(String name);

    void loadDataWithBaseURL(String baseUrl,String data,String mimeType,String encoding,
                             String historyUrl);

    void setLayerType(int layerType, Paint paint);
}
