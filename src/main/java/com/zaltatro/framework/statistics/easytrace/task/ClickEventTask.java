package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;
import android.content.res.Resources;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;

/** Traces a click on a control, named by its view id's resource name. */
public class ClickEventTask {

    public static void reportClick(int viewId) {
        reportClick(viewId, null);
    }

    /** As above, with the page's path as the trace's origin (fo) when it is given. */
    public static void reportClick(int viewId, String sourcePath) {
        Context context = KGCommonApplication.getContext();
        String name;
        try {
            name = context.getResources().getResourceEntryName(viewId);
        } catch (Resources.NotFoundException e) {
            name = String.valueOf(viewId);
        }
        EasyTraceTask task = new EasyTraceTask(context, EasyTraceTask.ITEM_CLICK).setSvar1(name);
        if (sourcePath != null) {
            task.setFo(sourcePath);
        }
        BackgroundServiceUtil.trace(task);
    }
}
