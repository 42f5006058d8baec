/* Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which no registry serves: it hands on to the system android.webkit WebView. */
package com.tencent.smtt.sdk;

/** The settings of a WebView, handed on to those of the system WebView inside it. */
public class WebSettings {
    public static final int LOAD_DEFAULT = android.webkit.WebSettings.LOAD_DEFAULT;
    public static final int LOAD_NO_CACHE = android.webkit.WebSettings.LOAD_NO_CACHE;
    public static final int LOAD_CACHE_ELSE_NETWORK = android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK;
    public static final int LOAD_CACHE_ONLY = android.webkit.WebSettings.LOAD_CACHE_ONLY;

    public enum LayoutAlgorithm { NORMAL, SINGLE_COLUMN, NARROW_COLUMNS, TEXT_AUTOSIZING }

    public enum PluginState { ON, ON_DEMAND, OFF }

    private final android.webkit.WebSettings system;

    WebSettings(android.webkit.WebSettings system) {
        this.system = system;
    }

    public void setJavaScriptEnabled(boolean enabled) { system.setJavaScriptEnabled(enabled); }
    public void setJavaScriptCanOpenWindowsAutomatically(boolean enabled) { system.setJavaScriptCanOpenWindowsAutomatically(enabled); }
    public void setDomStorageEnabled(boolean enabled) { system.setDomStorageEnabled(enabled); }
    public void setAllowFileAccess(boolean allow) { system.setAllowFileAccess(allow); }
    public void setSupportZoom(boolean support) { system.setSupportZoom(support); }
    public void setBuiltInZoomControls(boolean enabled) { system.setBuiltInZoomControls(enabled); }
    public void setDisplayZoomControls(boolean enabled) { system.setDisplayZoomControls(enabled); }
    public void setLoadWithOverviewMode(boolean overview) { system.setLoadWithOverviewMode(overview); }
    public void setUseWideViewPort(boolean use) { system.setUseWideViewPort(use); }
    @SuppressWarnings("deprecation")
    public void setSavePassword(boolean save) { system.setSavePassword(save); }
    public void setCacheMode(int mode) { system.setCacheMode(mode); }
    public void setTextZoom(int textZoom) { system.setTextZoom(textZoom); }
    public void setUserAgentString(String ua) { system.setUserAgentString(ua); }
    public String getUserAgentString() { return system.getUserAgentString(); }
    public void setLoadsImagesAutomatically(boolean load) { system.setLoadsImagesAutomatically(load); }
    public boolean getLoadsImagesAutomatically() { return system.getLoadsImagesAutomatically(); }
    public void setMediaPlaybackRequiresUserGesture(boolean require) { system.setMediaPlaybackRequiresUserGesture(require); }
    public void setMixedContentMode(int mode) { system.setMixedContentMode(mode); }
    public int getMixedContentMode() { return system.getMixedContentMode(); }
    public String getDefaultTextEncodingName() { return system.getDefaultTextEncodingName(); }
    public void setLayoutAlgorithm(LayoutAlgorithm algorithm) {
        system.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(algorithm.name()));
    }
    @SuppressWarnings("deprecation")
    public void setPluginState(PluginState state) { system.setPluginState(android.webkit.WebSettings.PluginState.valueOf(state.name())); }
    @SuppressWarnings("deprecation")
    public void setAppCacheEnabled(boolean enabled) { system.setAppCacheEnabled(enabled); }
    @SuppressWarnings("deprecation")
    public void setAppCachePath(String path) { system.setAppCachePath(path); }
    @SuppressWarnings("deprecation")
    public void setAppCacheMaxSize(long size) { system.setAppCacheMaxSize(size); }
}
