package com.zaltatro.android.userCenter.util;

import android.text.TextUtils;

import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * Reports a tap on a row of the follow list, with the same fields as the list's exposure report:
 * the user, what the tap opened, the row's position and title, and the singer behind it.
 */
public class FollowClickTracer {

    private FollowClickTracer() {
    }

    /**
     * @param collectionId the list of the user's newest publish that the tap opened; null for none
     * @param action       what the tap opened (singer page, user page, live room ...)
     */
    public static void traceClick(long userId, boolean recommended, String collectionId, String action,
                                  int position, String title, String singerId) {
        EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.FOLLOW_LIST_ENTRY_CLICK);
        task.setSvar1(String.valueOf(userId));
        task.setSvar2(action);
        task.setAbsSvar3(title);
        task.setIvarr2(String.valueOf(position));
        task.setIvar4(singerId);
        task.setIvar5(recommended ? "1" : "0");
        if (!TextUtils.isEmpty(collectionId)) {
            task.setGlobalCollectionId(collectionId);
        }
        StatisticsReporter.send(task);
    }
}
