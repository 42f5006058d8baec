package com.zaltatro.android.netmusic.search.presenter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.smtt.sdk.WebView;
import com.zaltatro.android.netmusic.search.host.SearchMainView;
import com.zaltatro.framework.database.SongDao;

/**
 * Runs the web view that the search screen shows results in: sets it up once it is made, hides it
 * before a new search, and tears it down with the screen.
 */
public class SearchWebViewPresenter {
    private SearchMainView view;

    public SearchWebViewPresenter(SearchMainView view) {
        this.view = view;
    }

    public void initWebView() {
        WebView webView = view != null ? view.getWebView() : null;
        if (webView == null) {
            return;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
    }

    public void prepare() {
        if (view == null) {
            return;
        }
        WebView webView = view.getWebView();
        if (webView != null) {
            webView.stopLoading();
        }
        View container = view.getWebContainer();
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    /** Shows the web container and plays the banner song's page in it. */
    public void loadSong(SongDao.SongRow songRow, String keyword) {
        if (view == null || songRow == null || TextUtils.isEmpty(songRow.url)) {
            return;
        }
        WebView webView = view.getWebView();
        if (webView == null) {
            return;
        }
        View container = view.getWebContainer();
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
        webView.loadUrl(songRow.url);
    }

    public void destroy() {
        if (view == null) {
            return;
        }
        WebView webView = view.getWebView();
        if (webView != null) {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        }
        view = null;
    }
}
