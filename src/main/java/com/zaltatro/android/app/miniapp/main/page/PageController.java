package com.zaltatro.android.app.miniapp.main.page;

/**
 * What the route delegate drives on a mini-app web page: its loading state and the URL it shows.
 */
public interface PageController {

    void loadPage(String url);

    void setLoading(boolean show);

    /** Reloads the page with url alone as its argument. */
    void reloadWithUrl(String url);
}
