package com.zaltatro.android.netmusic.discovery.flow.widget;

import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.smtt.sdk.WebView;

/**
 * The strip at the bottom of a web page that its floating comment input sits on. The strip takes
 * the height that the page leaves free under the web view; with autoWebView the web view itself
 * gives way (its bottom margin) while the strip shows.
 */
public class CommentInputController {

    private final Fragment host;
    private final ViewGroup root;
    private final WebView webView;
    private boolean autoWebView;
    private FrameLayout panel;

    public CommentInputController(Fragment host, View root, WebView webView, boolean autoWebView) {
        this.host = host;
        this.root = root instanceof ViewGroup ? (ViewGroup) root : null;
        this.webView = webView;
        this.autoWebView = autoWebView;
    }

    private FrameLayout ensurePanel() {
        if (panel == null && root != null && host.getActivity() != null) {
            panel = new FrameLayout(host.getActivity());
            panel.setVisibility(View.GONE);
            root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, Gravity.BOTTOM));
        }
        return panel;
    }

    public void setVisible(boolean visible) {
        FrameLayout strip = ensurePanel();
        if (strip != null) {
            strip.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (autoWebView) {
                refresh();
            }
        }
    }

    /** Shows the strip in the bottomMargin pixels under the web view. */
    public void setPanelVisible(int bottomMargin) {
        FrameLayout strip = ensurePanel();
        if (strip == null) {
            return;
        }
        ViewGroup.LayoutParams params = strip.getLayoutParams();
        params.height = Math.max(0, bottomMargin);
        strip.setLayoutParams(params);
        strip.setVisibility(View.VISIBLE);
        if (autoWebView && webView != null && webView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams webParams = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
            webParams.bottomMargin = params.height;
            webView.setLayoutParams(webParams);
        }
    }

    /** Secure input (the password keyboard) switches the mode given at construction. */
    public void setSecureMode(boolean secure) {
        autoWebView = secure;
        refresh();
    }

    /** Recommend input switches the mode given at construction. */
    public void setRecommend(boolean recommend) {
        autoWebView = recommend;
        refresh();
    }

    /**
     * Lays the web view out again for the current mode: it gives way to the shown strip only with
     * autoWebView, else its bottom margin is cleared.
     */
    public void refresh() {
        if (webView == null || !(webView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        boolean shown = panel != null && panel.getVisibility() == View.VISIBLE;
        ViewGroup.MarginLayoutParams webParams = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
        webParams.bottomMargin = autoWebView && shown ? panel.getLayoutParams().height : 0;
        webView.setLayoutParams(webParams);
    }

    /** The page closes: the strip leaves it. */
    public void destroy() {
        if (panel != null && root != null) {
            root.removeView(panel);
        }
        panel = null;
    }
}
