package com.zaltatro.common.statistics.report;

import android.content.Context;

import com.zaltatro.common.statistics.trace.StatisticsItem;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.datacollect.DataConfig;
import com.zaltatro.datacollect.base.core.FlowZoneUtils;
import com.zaltatro.datacollect.net.AppContext;

import java.util.Map;

/**
 * Reports statistics events: each one is turned into its fields and queued on the data collect
 * queue, which posts it to the statistics address. The many names below are the ones the screens
 * call; they all queue the event, and the "now" ones also start an upload at once.
 */
public class StatisticsReporter {
    /** Record type of trace events on the data collect queue. */
    public static final String TYPE_TRACE = "1";

    private static volatile boolean enabled = true;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /** Whether reporting is on; the argument is the answer before anything set it (it is always set). */
    public static boolean isEnabled(boolean defaultValue) {
        return enabled;
    }

    public static boolean isTraceEnabled(boolean defaultValue) {
        return enabled;
    }

    /** Queues the event; returns false when reporting is off or there is no event. */
    public static boolean report(StatisticsEvent event) {
        if (!enabled || event == null) {
            return false;
        }
        Context context = event.getContext();
        if (AppContext.getContext() == null && context != null) {
            AppContext.setContext(context);
        }
        Map<String, String> fields = event.toMap();
        FlowZoneUtils queue = FlowZoneUtils.getInstance();
        queue.addEvent(TYPE_TRACE, String.valueOf(DataConfig.appId), fields);
        queue.init();
        if (event.isSyncTrace()) {
            queue.upload();
        }
        return true;
    }

    public static boolean report(StatisticsItem item) {
        return report(new StatisticsEvent(item));
    }

    /** Reports the item with the given source (fo). */
    public static boolean report(StatisticsItem item, String source) {
        return report(new StatisticsEvent(item).setFo(source));
    }

    /** Queues the event and uploads the queue at once. */
    public static boolean reportNow(StatisticsEvent event) {
        boolean queued = report(event);
        if (queued) {
            FlowZoneUtils.getInstance().upload();
        }
        return queued;
    }

    public static boolean onEvent(StatisticsEvent event) {
        return report(event);
    }

    public static boolean onEvent(StatisticsItem item) {
        return report(item);
    }

    public static boolean onEvent(StatisticsItem item, String source) {
        return report(item, source);
    }

    public static boolean onEventWithSource(StatisticsItem item, String source) {
        return report(item, source);
    }

    public static boolean onEventKey(StatisticsItem item) {
        return report(item);
    }

    public static boolean onKeyEvent(StatisticsItem item) {
        return report(item);
    }

    public static boolean onEventReport(StatisticsEvent event) {
        return report(event);
    }

    public static boolean onEventTask(StatisticsEvent event) {
        return report(event);
    }

    public static boolean onTrace(StatisticsEvent event) {
        return report(event);
    }

    public static boolean onTrace(StatisticsItem item) {
        return report(item);
    }

    public static boolean onTraceKey(StatisticsItem item) {
        return report(item);
    }

    public static boolean trace(StatisticsEvent event) {
        return report(event);
    }

    public static boolean trace(StatisticsItem item) {
        return report(item);
    }

    public static boolean traceKey(StatisticsItem item) {
        return report(item);
    }

    public static boolean traceEvent(StatisticsEvent event) {
        return report(event);
    }

    public static boolean traceEvent(StatisticsItem item) {
        return report(item);
    }

    public static boolean traceTask(StatisticsEvent event) {
        return report(event);
    }

    public static boolean reportTask(StatisticsEvent event) {
        return report(event);
    }

    public static boolean reportEvent(StatisticsEvent event) {
        return report(event);
    }

    public static boolean reportEvent(StatisticsItem item) {
        return report(item);
    }

    public static boolean reportEvent(StatisticsItem item, String source) {
        return report(item, source);
    }

    public static boolean reportTrace(StatisticsEvent event) {
        return report(event);
    }

    public static boolean reportTrace(StatisticsItem item) {
        return report(item);
    }

    public static boolean reportKey(StatisticsItem item) {
        return report(item);
    }

    public static boolean reportItem(StatisticsItem item) {
        return report(item);
    }

    public static boolean send(StatisticsEvent event) {
        return report(event);
    }

    public static boolean sendEvent(StatisticsItem item) {
        return report(item);
    }

    public static boolean sendNow(StatisticsEvent event) {
        return reportNow(event);
    }

    public static boolean reportImmediate(StatisticsEvent event) {
        return reportNow(event);
    }

    public static boolean upload(StatisticsEvent event) {
        return reportNow(event);
    }

    public static boolean submit(StatisticsEvent event) {
        return report(event);
    }

    public static boolean submitTask(StatisticsEvent event) {
        return report(event);
    }

    public static boolean a(StatisticsEvent event) {
        return report(event);
    }

    public static boolean post(StatisticsEvent event) {
        return report(event);
    }

    public static boolean postTask(StatisticsEvent event) {
        return report(event);
    }

    public static boolean postEvent(StatisticsEvent event) {
        return report(event);
    }

    public static boolean postEvent(StatisticsItem item) {
        return report(item);
    }

    public static boolean postTraceKey(StatisticsItem item) {
        return report(item);
    }
}
