/*
 * Declares the callbacks for a singer detail page: refreshing its header, title bar and current
 * user, reporting singer, favorite and blacklist changes, and reading the page source.
 */
package com.zaltatro.android.netmusic.bills.singer.detail;

public interface SingerDetailCallback {
    void refreshHeader();

    int getPageSource();

    void onSingerInfoChanged(long singerId, String singerName);

    void setFavoriteState(boolean favorited);

    void dismissLoading();

    void refreshCurrentUser();

    void updateTitleBar();

    void onBlacklistChanged();

    void onDataReload();
}
