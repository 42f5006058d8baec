package com.zaltatro.android.aiRead.mvp.network;

/**
 * Told whether an address the user gave can be reached.
 */
public interface NetworkCheckView {

    /**
     * @param accessible whether a connection to the address's host could be opened
     * @param retry      the flag the check was started with, handed back unchanged
     */
    void onConnectionChecked(boolean accessible, boolean retry);
}
