package com.zaltatro.common.helper;

import com.zaltatro.common.prefs.PreferenceManager2;

/**
 * The pay type (ptype) of each user that the song url requests send, kept in the preferences by
 * user id; 0 for a user that has none.
 */
public class PTypeManager {
    private static final PTypeManager INSTANCE = new PTypeManager();

    public static PTypeManager getInstance() {
        return INSTANCE;
    }

    public int getPType(long userId) {
        return PreferenceManager2.getInstance().getInt(key(userId), 0);
    }

    private static String key(long userId) {
        return "ptype_" + userId;
    }
}
