package com.zaltatro.android.app.flexowebview;

/**
 * A page listener that hears a page's loading under the load names (start, finish, error) and
 * the HTML a page hands back; it is set with setPageListener, whose calls it takes as these.
 */
public interface WebPageListener extends PageListener {
    void onLoadStart(String url);

    void onLoadFinished(String url);

    void onLoadError(String url);

    /** The page's HTML (content) read at url; isFinish: the page had finished loading. */
    void onProcessHtml(String content, String url, boolean isFinish);

    @Override
    default void onPageStarted(String url) {
        onLoadStart(url);
    }

    @Override
    default void onPageLoaded(String url) {
        onLoadFinished(url);
    }

    @Override
    default void onPageError(String url) {
        onLoadError(url);
    }

    @Override
    default void onUrlChanged(String url, String originalUrl, boolean succeeded) {
    }
}
