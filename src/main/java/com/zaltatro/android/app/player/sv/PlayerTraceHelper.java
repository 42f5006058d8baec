package com.zaltatro.android.app.player.sv;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/** Traces a player page event through the background service's trace. */
public class PlayerTraceHelper {
    private PlayerTraceHelper() {
    }

    public static void trace(EasyTraceEvent event) {
        BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), event));
    }
}
