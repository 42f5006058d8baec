package com.zaltatro.common.business.unicom.core;

import com.zaltatro.common.business.unicom.UnicomFlowHelper;

/** Whether the Unicom plan's business is on for this user: only with an ordered plan, which this build can't see (UnicomFlowHelper). */
public class UnicomUtils {

    public static boolean isEnabled() {
        return UnicomFlowHelper.isUnicomUser();
    }
}
