package com.zaltatro.common.business.unicom.core;

import android.content.Context;

import com.zaltatro.common.business.unicom.UnicomFlowHelper;

/** Re-reads the Unicom plan's state after the SIM changed. */
public class UnicomStateUtils {

    public static void refresh(Context context, boolean force) {
        UnicomFlowHelper.refreshUnicomState(context);
    }
}
