package com.zaltatro.common.base;

/**
 * A list page shown as a tab of a host page: the host tells it when its own tab changed, when the
 * user signed in or out, when to refresh its rooms' streams or its list, and whether the page keeps
 * refreshing itself; it asks the page how its list is laid out.
 */
public interface TabPageCallback {

    /** The host's tab changed to position. */
    void onParentTabChanged(int position);

    void onLoginStateChanged();

    /** Asks again for the streams of the rooms on screen. */
    void refreshBatchStream();

    /** Whether the page refreshes its list by itself while it shows. */
    void setAutoRefresh(boolean enabled);

    /** The list's data changed: the page shows it again. */
    void notifyListChanged();

    /** How the page lays its list out (one room a row, two...). */
    int getViewMode();
}
