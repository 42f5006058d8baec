package com.zaltatro.common.useraccount.privilege;

import com.zaltatro.common.environment.UserPrefs;

/**
 * The signed-in user's privileges as the app last read them: the user, whether a VIP, whether a
 * music-pack user. A sign-in (onLoginChanged) and the player's return (refresh) read them again
 * from the stored account; a sign-out (reset) forgets them.
 */
public class PrivilegeManager {
    private static final PrivilegeManager INSTANCE = new PrivilegeManager();

    private long userId;
    private boolean vip;
    private boolean musicPack;

    public static PrivilegeManager getInstance() {
        return INSTANCE;
    }

    public synchronized void onLoginChanged(boolean autoLogin) {
        refresh();
    }

    public synchronized void refresh() {
        userId = UserPrefs.getValidUserId();
        vip = userId > 0 && UserPrefs.isVip();
        musicPack = userId > 0 && UserPrefs.isMusicPackUser();
    }

    public synchronized void reset() {
        userId = 0;
        vip = false;
        musicPack = false;
    }
}
