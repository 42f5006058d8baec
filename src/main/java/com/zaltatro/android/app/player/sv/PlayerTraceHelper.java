package com.zaltatro.android.app.player.sv;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/** Traces a player page event through the background service's trace. */
public class PlayerTraceHelper {
    private PlayerTraceHelper() {
    }

    public static void trace(EasyTraceEvent event) {
        trace(KGCommonApplication.getContext(), event);
    }

    public static void trace(Context context, EasyTraceEvent event) {
        BackgroundServiceUtil.trace(new EasyTraceTask(context, event));
    }
}
