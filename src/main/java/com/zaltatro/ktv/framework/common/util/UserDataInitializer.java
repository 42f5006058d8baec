package com.zaltatro.ktv.framework.common.util;

import android.content.Context;

import com.zaltatro.ktv.android.common.account.GlobalUser2;

/**
 * Loads the K-song user's data once the K-song pages open: the player info of the signed-in user,
 * which the pages read through GlobalUser2.
 */
public final class UserDataInitializer {

    private static volatile boolean initialized;

    private UserDataInitializer() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** reload: the player info is read again rather than taken from what was loaded before. */
    public static synchronized void initialize(Context context, boolean reload) {
        if (reload) {
            GlobalUser2.refreshPlayerInfo();
        }
        GlobalUser2.getPlayerInfo();
        initialized = true;
    }
}
