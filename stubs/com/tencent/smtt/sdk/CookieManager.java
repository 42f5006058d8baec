/* Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which no registry serves: it hands on to the system android.webkit WebView. */
package com.tencent.smtt.sdk;

/** The cookies of the web views: those of the system's CookieManager. */
public final class CookieManager {
    private static CookieManager instance;

    private final android.webkit.CookieManager system;

    private CookieManager(android.webkit.CookieManager system) {
        this.system = system;
    }

    public static synchronized CookieManager getInstance() {
        if (instance == null) {
            instance = new CookieManager(android.webkit.CookieManager.getInstance());
        }
        return instance;
    }

    public void setAcceptCookie(boolean accept) {
        system.setAcceptCookie(accept);
    }

    public void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
        system.setAcceptThirdPartyCookies(webView.getSystemWebView(), accept);
    }

    public void setCookie(String url, String value) {
        system.setCookie(url, value);
    }

    public String getCookie(String url) {
        return system.getCookie(url);
    }

    public void removeAllCookie() {
        system.removeAllCookies(null);
    }

    public void flush() {
        system.flush();
    }
}
