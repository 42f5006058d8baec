package com.zaltatro.android.app.flexowebview;

/**
 * A page listener that hears a page's loading under the load names (start, finish, error) and the
 * messages the page passes on; it is set with setWebLoadListener.
 */
public interface WebLoadListener extends PageListener {
    /** A message for the page at url; hasUnreadMessage: more are waiting. */
    void onMessage(String url, String msg, boolean hasUnreadMessage);

    void onLoadStart(String url);

    void onLoadFinished(String url);

    void onLoadError(String url);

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
