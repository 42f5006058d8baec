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

    /**
     * Whether the carrier data plan's entry (the MV player's free-traffic icon) can be opened: only
     * while a plan is available, which the plan's stand-in (UnicomFlowHelper) never reports.
     */
    public static boolean isAvailable() {
        return com.zaltatro.common.business.unicom.UnicomFlowHelper.isUnicomFlowAvailable();
    }

    /**
     * Opens the carrier data plan's entry. The carrier's plan service is a stand-in with no page of
     * its own (see UnicomFlowHelper), so there is nothing to show; callers check isAvailable() first.
     */
    public static void open() {
        com.zaltatro.common.business.unicom.UnicomFlowHelper.refreshState();
    }

    public static String getStatus() {
        return "active=" + BusinessState.isActive() + ", since=" + activatedAt;
    }
}
