package com.zaltatro.android.app.asset;

import com.zaltatro.common.environment.UserPrefs;

/**
 * The user's purchased assets changed (a purchase, a gift, an upload): the asset pages load
 * again. refresh asks them to reload even what they hold; the login state is the one at posting.
 */
public class AssetDataChangeEvent {
    private final boolean refresh;
    private final boolean loginState;

    public AssetDataChangeEvent() {
        this(false);
    }

    public AssetDataChangeEvent(boolean refresh) {
        this.refresh = refresh;
        this.loginState = UserPrefs.hasValidUser();
    }

    public boolean isRefresh() {
        return refresh;
    }

    public boolean getLoginState() {
        return loginState;
    }
}
