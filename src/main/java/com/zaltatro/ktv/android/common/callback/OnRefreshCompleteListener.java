package com.zaltatro.ktv.android.common.callback;

/** A page told when the list it shows finished a refresh: it closes its own pull-to-refresh then. */
public interface OnRefreshCompleteListener extends RefreshCallback {

    void onRefreshComplete();

    @Override
    default void onRefreshDone() {
        onRefreshComplete();
    }
}
