package com.zaltatro.common.statistics;

import android.content.Context;

import com.zaltatro.common.statistics.cscc.entity.CsccEntity;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.datacollect.net.AppContext;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.datacollect.base.core.FlowZoneUtils;

/**
 * Reports the KPI and statistics tasks (each a StatisticsEvent) through StatisticsReporter; the
 * names are the ones the callers use.
 */
public class StatisticsManager {
    private static final StatisticsManager INSTANCE = new StatisticsManager();

    public static StatisticsManager getInstance() {
        return INSTANCE;
    }

    /** Uploads what is queued now. */
    public void flush() {
        FlowZoneUtils.getInstance().upload();
    }

    public static boolean report(StatisticsEvent event) {
        return StatisticsReporter.report(event);
    }

    public static boolean onEvent(StatisticsEvent event) {
        return report(event);
    }

    public static boolean submit(StatisticsEvent event) {
        return report(event);
    }

    public static boolean send(StatisticsEvent event) {
        return report(event);
    }

    public static boolean record(StatisticsEvent event) {
        return report(event);
    }

    public static boolean post(StatisticsEvent event) {
        return report(event);
    }

    public static boolean postEvent(StatisticsEvent event) {
        return report(event);
    }

    public static boolean track(StatisticsEvent event) {
        return report(event);
    }

    public static boolean sendTask(StatisticsEvent event) {
        return report(event);
    }

    public static boolean dispatch(StatisticsEvent event) {
        return report(event);
    }

    /** Record type of business (source-numbered) records on the data collect queue. */
    public static final String TYPE_BUSINESS = "3";

    /**
     * Queues a business record under its source id; sendNow uploads the queue at once. A record
     * that is not enabled is dropped while there is no network.
     */
    public static boolean report(CsccEntity entity, boolean sendNow) {
        if (entity == null) {
            return false;
        }
        Context context = AppContext.getContext();
        if (!entity.isEnabled() && context != null && !NetworkUtils.isNetworkAvailable(context)) {
            entity.report("offline");
            return false;
        }
        FlowZoneUtils queue = FlowZoneUtils.getInstance();
        queue.addData(TYPE_BUSINESS, String.valueOf(entity.getSource()), entity.getFields());
        if (sendNow) {
            queue.upload();
        }
        entity.report(null);
        return true;
    }

    public static boolean send(CsccEntity entity, boolean sendNow) {
        return report(entity, sendNow);
    }

    public static boolean submitNow(StatisticsEvent event) {
        return StatisticsReporter.reportNow(event);
    }

    public static boolean sendNow(StatisticsEvent event) {
        return StatisticsReporter.reportNow(event);
    }
}
