package com.zaltatro.common.business;

import com.zaltatro.common.business.state.BusinessState;

/** The player's view of the business session state (see BusinessState). */
public class BusinessUtil {
    private static volatile long activatedAt;

    public static void setActive(boolean active) {
        BusinessState.setActive(active);
        activatedAt = active ? System.currentTimeMillis() : 0L;
    }

    /** A session that is not active must be set up again before the player relies on it. */
    public static boolean needsReset() {
        return !BusinessState.isActive();
    }

    public static void reset() {
        setActive(false);
    }

    /** A page that uses mobile data warns first: true while the phone is on mobile data, not Wi-Fi. */
    public static boolean shouldShowTrafficTip() {
        return com.zaltatro.common.utils.DisplayUtils.isMobileNetwork(null);
    }

    public static String getStatus() {
        return "active=" + BusinessState.isActive() + ", since=" + activatedAt;
    }
}
