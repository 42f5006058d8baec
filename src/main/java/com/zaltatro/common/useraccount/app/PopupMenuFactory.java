package com.zaltatro.common.useraccount.app;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/** Records the account screens' numbered statistics events (such as 40026, a registration submitted). */
public class PopupMenuFactory {

    public static void record(String eventId) {
        recordWithType(eventId, 1);
    }

    /** type: how the step was taken (1 the form, 2 the one-tap phone flow). */
    public static void recordWithType(String eventId, int type) {
        int id;
        try {
            id = Integer.parseInt(eventId);
        } catch (NumberFormatException e) {
            return;
        }
        BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), id, eventId, String.valueOf(type)));
    }
}
