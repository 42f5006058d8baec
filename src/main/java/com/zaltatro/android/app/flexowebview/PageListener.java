package com.zaltatro.android.app.flexowebview;

/** Hears a web page's loading: started, loaded, failed, and moves from one address to another. */
public interface PageListener {
    void onPageStarted(String url);

    void onPageLoaded(String url);

    void onPageError(String url);

    /** The page went from originalUrl to url; succeeded says whether the new page loaded. */
    void onUrlChanged(String url, String originalUrl, boolean succeeded);
}
