package com.zaltatro.common.utils;

import com.zaltatro.common.environment.CommonStats;

/**
 * The id of the user logged in now (CommonStats key 8, which login keeps); 0 when nobody is.
 */
public final class CurrentUserIdProvider {

    private static final int KEY_USER_ID = 8;

    private CurrentUserIdProvider() {
    }

    public static long getUserId() {
        Long id = CommonStats.getInstance().get(KEY_USER_ID, 0L);
        return id == null ? 0L : id;
    }

    public static long get() {
        return getUserId();
    }

    public static long getCurrentUserId() {
        return getUserId();
    }
}
