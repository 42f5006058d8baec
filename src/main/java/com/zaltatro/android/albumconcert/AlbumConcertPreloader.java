package com.zaltatro.android.albumconcert;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * Warms the record store's web page before it is opened: preload() loads it into a web view that
 * is kept, and open() shows that view at once once it has finished loading. A page that is not
 * ready is not shown here: the caller then opens the store's web page itself.
 */
public class AlbumConcertPreloader {

    static final String URL = "http://records.example/apps/record/dist/index.html";

    private static WebView preloaded;
    private static boolean loaded;

    /** Loads the store page into a kept web view (on the main thread), once. */
    public static void preload() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (preloaded != null) {
                    return;
                }
                loaded = false;
                WebView webView = new WebView(KGCommonApplication.getContext());
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        loaded = true;
                    }
                });
                webView.loadUrl(URL);
                preloaded = webView;
            }
        });
    }

    /**
     * Shows the preloaded page full screen over the given activity. False when no page has
     * finished loading or the context is no activity; the preloaded view is handed over once.
     */
    public static boolean open(Context context) {
        if (preloaded == null || !loaded || !(context instanceof Activity)) {
            return false;
        }
        final WebView webView = preloaded;
        preloaded = null;
        loaded = false;
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setOnDismissListener(d -> webView.destroy());
        dialog.show();
        return true;
    }
}
