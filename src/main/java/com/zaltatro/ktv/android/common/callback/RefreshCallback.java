package com.zaltatro.ktv.android.common.callback;

/** Told when a list page finished a refresh (rooms came in or the load failed). */
public interface RefreshCallback {
    void onRefreshDone();
}
