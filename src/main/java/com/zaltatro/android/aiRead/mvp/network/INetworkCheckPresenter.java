package com.zaltatro.android.aiRead.mvp.network;

/**
 * Checks whether an address can be reached and tells its {@link NetworkCheckView}.
 */
public interface INetworkCheckPresenter {

    /** Starts a check of url; a newer check replaces one still running. */
    void checkConnection(String url, boolean retry);

    /** Drops the check still running; its result no longer reaches the view. */
    void detach();
}
