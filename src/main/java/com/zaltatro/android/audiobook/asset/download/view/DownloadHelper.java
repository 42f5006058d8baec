package com.zaltatro.android.audiobook.asset.download.view;

/** The download header of a bought book's page, which the page keeps in step with the book and the scroll. */
public interface DownloadHelper {
    void setSubscribed(boolean subscribed);

    void updateSkin();

    void refresh();

    /** The page's header scrolled; titleHeight is the scroll position the layout reports. */
    void onScroll(int titleHeight);
}
