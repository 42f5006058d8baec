package com.zaltatro.freeflow;

import com.zaltatro.common.business.unicom.UnicomFlowHelper;

/** Re-reads whether playback runs over a carrier's free-traffic plan, when the connection changes. */
public class FreeFlowChecker {

    public static void check() {
        UnicomFlowHelper.refreshFlowState();
    }
}
