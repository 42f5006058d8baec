package com.zaltatro.android.netmusic.search.presenter;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.common.utils.DebugLog;

/**
 * The web banner (result kind 9) of a search answer: a web page shown among the result rows of
 * the search page, at the row where the answer places it. One presenter serves a search section
 * and is reused for each answer until release().
 */
public class SearchBannerWebPresenter {
    /** Set for good once a web view can't be made here; no section shows web banners after that. */
    public static boolean disabled;

    private final SearchMainFragment fragment;
    private final ViewGroup container;
    private WebView webView;
    private String keyword;
    private String loadedUrl;
    private String loadedKeyword;
    private int start;
    private int end;

    public SearchBannerWebPresenter(SearchMainFragment fragment, ViewGroup container) {
        this.fragment = fragment;
        this.container = container;
    }

    /** The search words the banner is shown for. */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /** The rows of the answer that the banner stands between: it goes in at row start. */
    public void setRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    /** Shows the page at url in the banner's place; the same page for the same words isn't reloaded. */
    public void loadUrl(String url) {
        if (disabled || TextUtils.isEmpty(url) || container == null || fragment.getContext() == null) {
            return;
        }
        if (webView == null) {
            try {
                webView = new WebView(fragment.getContext());
            } catch (RuntimeException e) {
                // No web view on this device: web banners stay off.
                DebugLog.printException(e);
                disabled = true;
                return;
            }
            webView.getSettings().setJavaScriptEnabled(true);
        }
        if (webView.getParent() != container) {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            int index = Math.max(0, Math.min(start, container.getChildCount()));
            container.addView(webView, index, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (url.equals(loadedUrl) && TextUtils.equals(keyword, loadedKeyword)) {
            return;
        }
        loadedUrl = url;
        loadedKeyword = keyword;
        webView.loadUrl(url);
    }

    /** Takes the banner out of the page and frees its web view. */
    public void release() {
        if (webView == null) {
            return;
        }
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        webView.destroy();
        webView = null;
        loadedUrl = null;
        loadedKeyword = null;
    }
}
