package com.zaltatro.android.app.fanxing.live.hall.state;

/**
 * What the parts of a live hall list (its room store, pager and recommend loader) report back to
 * the list's model.
 */
public interface LiveModelApi {

    /** The list's loading status changed to status. */
    void notifyStateChanged(int status);

    /** The list page started. */
    void onStart();
}
