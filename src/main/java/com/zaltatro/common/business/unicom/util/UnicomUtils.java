package com.zaltatro.common.business.unicom.util;

import com.zaltatro.common.business.unicom.UnicomFlowHelper;

/** Whether the carrier plan's own network path may be used (for a retried request). */
public class UnicomUtils {

    public static boolean isUnicomAvailable() {
        return UnicomFlowHelper.isUnicomFlowAvailable();
    }
}
