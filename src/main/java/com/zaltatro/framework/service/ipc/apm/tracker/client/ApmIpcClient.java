package com.zaltatro.framework.service.ipc.apm.tracker.client;

import android.util.SparseArray;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects the values of one APM session, known by its key, and hands them to the APM trace of the
 * data type when the session ends. Key 0 is no session.
 */
public class ApmIpcClient {
    private static final SparseArray<Map<String, String>> sessions = new SparseArray<>();

    public static synchronized void addKeyValue(int apmKey, String key, String value) {
        if (apmKey == 0) {
            return;
        }
        Map<String, String> values = sessions.get(apmKey);
        if (values == null) {
            values = new LinkedHashMap<>();
            sessions.put(apmKey, values);
        }
        values.put(key, value);
    }

    /**
     * Ends the session at time: its values, the result type and the flags go to the trace of
     * dataEnum, which is then reported. A null dataEnum drops the session.
     */
    public static synchronized void endApmData(int apmKey, long time, int type, ApmDataEnum dataEnum, int flags) {
        Map<String, String> values = sessions.get(apmKey);
        sessions.remove(apmKey);
        if (dataEnum == null || apmKey == 0) {
            return;
        }
        ApmReporter2 reporter = ApmReporter2.getInstance();
        if (values != null) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                reporter.addParam(dataEnum, entry.getKey(), entry.getValue());
            }
        }
        reporter.addParam(dataEnum, "type", String.valueOf(type));
        reporter.addParam(dataEnum, "flags", String.valueOf(flags));
        reporter.report(dataEnum, time);
    }
}
