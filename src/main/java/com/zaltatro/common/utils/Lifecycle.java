package com.zaltatro.common.utils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.trace.StatisticsItem;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.HashMap;
import java.util.Map;

/**
 * The show and stay of named pages: a page that comes to the front reports its show event, and
 * when it goes to the back, how long it stayed (the page-stay-time event, with the page's name).
 */
public class Lifecycle {

    private static final Lifecycle INSTANCE = new Lifecycle();

    /** When each page in front came there (elapsed realtime, ms), by name. */
    private final Map<String, Long> resumed = new HashMap<>();

    public static Lifecycle getInstance() {
        return INSTANCE;
    }

    /** The page came to the front: its show event is reported and its stay starts. */
    public synchronized void onPageResume(String page, StatisticsItem showEvent) {
        if (!resumed.containsKey(page)) {
            resumed.put(page, android.os.SystemClock.elapsedRealtime());
        }
        if (showEvent != null) {
            BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), showEvent));
        }
    }

    /** The page went to the back: how long it stayed in front is reported. */
    public synchronized void onPagePause(String page) {
        Long start = resumed.remove(page);
        if (start == null) {
            return;
        }
        BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), StatisticsKeys.PAGE_STAY_TIME)
                .setSvar1(page)
                .setSpt(String.valueOf(android.os.SystemClock.elapsedRealtime() - start)));
    }
}
