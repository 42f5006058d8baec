/*
 * Static forwarding layer that sends APM, trace and crash reports to the shared
 * DataCollectManager.
 */
package com.zaltatro.datacollect;

import com.zaltatro.datacollect.apm.ApmData;
import com.zaltatro.datacollect.bi.use.TraceTask;
import com.zaltatro.datacollect.crash.bean.CrashBean;
import com.zaltatro.common.utils.DebugLog;

public class DataReporter {
    public static void reportApm(ApmData data) {
        DataCollectManager.getInstance().reportApm(data);
    }

    public static void reportTrace(TraceTask trace) {
        // toJson is called twice, once for this log line and once for the report.
        DebugLog.debug("bisdk", "trace:" + trace.toJson());
        DataCollectManager.getInstance().reportTrace(trace.toJson());
    }

    public static void reportCrash(CrashBean crash) {
        DataCollectManager.getInstance().reportCrash(crash);
    }
}
