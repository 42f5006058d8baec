/*
 * Decides whether a pendant item may be shown and remembers the last item it accepted. An item is
 * rejected if it is invalid or expired, if the previous pendant was closed less than 24 hours ago,
 * if its id is not above the previous id, if it is older than the accepted item, or if it has jump
 * type 37 on SDK 23 or lower. It also builds a statistics event tagged with the item's message id.
 */
package com.zaltatro.android.app.pendant;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

public class PendantShowPolicy {
    /**
     * The last accepted item, against which later candidates are compared by time.
     */
    private PendantItem currentItem = null;

    public boolean shouldShow(PendantItem item) {
        if (item == null || !item.isValid()) {
            return false;
        }

        if (item.isExpired()) {
            return false;
        }

        // The previous pendant was closed less than a day ago
        long preClose = item.getPreClose();
        // A preClose of 0 passes, since the current time is far past one day after epoch zero.
        if (System.currentTimeMillis() - preClose < 24L * 60 * 60 * 1000) {
            return false;
        }

        long preId = item.getPreId();
        // Only message ids strictly above the previous pendant's id are shown.
        if (item.msgId <= preId) {
            return false;
        }

        if (currentItem != null && item.isEarlierThan(currentItem)) {
            return false;
        }

        // Jump type 37 is not shown on SDK 23 and below
        if (item.hasJumpType(37)) {
            if (DisplayUtil.getSdkVersion() <= 23) {
                return false;
            }
        }
        // Only an accepted item is remembered, and rejected items leave the comparison basis
        // unchanged.
        currentItem = item;
        return true;
    }

    public StatisticsEvent createStatistic(PendantItem item, EasyTraceEvent type) {
        return new StatisticsEvent(KGCommonApplication.getContext(), type)
                .setSvar2(String.valueOf(item.msgId));
    }
}
