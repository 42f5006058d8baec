/*
 * Lists WebView settings in a form that does not depend on the engine; OriginalWebSettings maps
 * each call onto the platform WebSettings.
 */
package com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter;

/**
 * WebView,X5WebView 的封装
 */

public interface FAWebSettings {
    void setSupportZoom(boolean support);
    void setAllowFileAccess(boolean allow);
    void setLoadWithOverviewMode(boolean overview);
    void setSavePassword(boolean save);
    String getUserAgent();
    void setUserAgent(String userAgent);
    void setUseWideViewPort(boolean use);
    void setLayoutAlgorithm(LayoutAlgorithm la);
    void setCacheMode(int cacheMode);
    void setJavaScriptCanOpenWindowsAutomatically(boolean obj);
    @Deprecated
    void setJavaScriptEnabled(boolean flag);
    void setDomStorageEnabled(boolean flag);

    /**
     * OriginalWebSettings converts these constants by name, so each name must match a constant in
     * the engine's own layout enum.
     */
    public enum LayoutAlgorithm {
        NORMAL,
        SINGLE_COLUMN,
        NARROW_COLUMNS
    }
}
