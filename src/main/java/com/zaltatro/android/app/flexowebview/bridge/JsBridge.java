package com.zaltatro.android.app.flexowebview.bridge;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.smtt.sdk.WebView;

/**
 * The calls a web page makes to the app by loading a bridge address instead of calling the
 * page's JavaScript interface: kgbridge://ACTION_CODE?args=JSON. The web view hands each address
 * it is about to load here first; a bridge address goes to the page's handler and is not loaded.
 */
public class JsBridge {
    public static final String SCHEME = "kgbridge";

    /** The page's side of the bridge, the same calls as its JavaScript interface. */
    public interface JsBridgeHandler {
        String superCall(int actionCode, String jsonArrayStr);

        String superCall(int actionCode);
    }

    private WebView webView;
    private JsBridgeHandler handler;

    public JsBridge(WebView webView, JsBridgeHandler handler) {
        this.webView = webView;
        this.handler = handler;
    }

    /** True if url was a bridge call (handled here, or ignored when malformed). */
    public boolean handleUrl(String url) {
        if (TextUtils.isEmpty(url) || !url.regionMatches(true, 0, SCHEME + ":", 0, SCHEME.length() + 1)) {
            return false;
        }
        JsBridgeHandler target = handler;
        if (target == null) {
            return true;
        }
        Uri uri = Uri.parse(url);
        int actionCode;
        try {
            actionCode = Integer.parseInt(uri.getHost());
        } catch (NumberFormatException e) {
            return true;
        }
        String args = uri.isOpaque() ? null : uri.getQueryParameter("args");
        if (args == null) {
            target.superCall(actionCode);
        } else {
            target.superCall(actionCode, args);
        }
        return true;
    }

    public void release() {
        handler = null;
        webView = null;
    }
}
