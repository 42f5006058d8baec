package com.zaltatro.common.business.unicom.stat;

/**
 * The carrier plan's statistics: whether this run's plan report has gone, kept across the main
 * screen's re-creation. The plan's report requests go to the carrier's service, which this build
 * can't reach (see UnicomFlowHelper), so none is ever waiting when the screen goes.
 */
public class UnicomStatHelper {

    public static boolean isSendStatist;

    /** Drops the plan's report requests still waiting: with no carrier service there are none. */
    public static void cancelRequests() {
    }
}
