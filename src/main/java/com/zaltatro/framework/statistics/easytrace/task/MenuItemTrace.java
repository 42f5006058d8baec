package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

/** The statistics of a tap on a song's more-menu item: the item's id, in the page's category. */
public class MenuItemTrace {

    public static void b(int itemId, Context context, int category) {
        BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.CLICK_MENU_DETAIL)
                .setSvar1(String.valueOf(itemId)).setCategory(category));
    }
}
