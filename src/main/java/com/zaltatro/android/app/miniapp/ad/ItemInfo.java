package com.zaltatro.android.app.miniapp.ad;

import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;

/**
 * One kind of ad a mini app's script can ask for (a rewarded video ...): it loads the ad of a unit,
 * loads it again after it was shown, shows it, and answers the script through the callbacks it
 * was handed.
 */
public interface ItemInfo {

    /** Starts loading the ad of the unit; results go to the callback. */
    void loadAd(String unitId, IJSCallback callback);

    /** Loads the ad again; false when there is no ad to load (nothing was loaded before). */
    boolean reloadAd(IJSCallback callback);

    /** Shows the loaded ad; false when it is shown later, once it is ready. */
    boolean showAd(IJSCallback callback);

    /** The tag this ad's requests go under. */
    String getRequestTag();

    /** Whether this ad takes the request of the callback. */
    boolean canHandle(IJSCallback callback);

    /** Drops the ad and its callbacks, so that a new load can start. */
    boolean release();
}
