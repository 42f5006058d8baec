package com.zaltatro.common.apm.report;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.datacollect.apm.ApmData;

/**
 * APM measurements under the names some screens use: the same measurements as ApmManager's, and
 * one-shot results that are sent at once.
 */
public class ApmReporter extends ApmManager {

    public static ApmReporter getInstance() {
        return (ApmReporter) ApmManager.getInstance();
    }

    /**
     * Sends one result of the measurement at once: where it happened (position), its code (fs)
     * and whether it succeeded.
     */
    public static void report(ApmDataEnum e, String position, int code, boolean success) {
        ApmData data = new ApmData(e.getKey());
        data.setState(success ? 1 : 0);
        data.setPosition(position);
        data.setFs(String.valueOf(code));
        send(data);
    }

    public static void reportResult(ApmDataEnum e, String position, int code, boolean success) {
        report(e, position, code, success);
    }

    /** Sends a failure of the measurement; the flag is kept for the callers and not used. */
    public static void reportError(ApmDataEnum e, String position, int code, boolean flag) {
        report(e, position, code, false);
    }

    public static void reportFailure(ApmDataEnum e, String position, int code, boolean flag) {
        reportError(e, position, code, flag);
    }

    public void putValue(String key, String name, String value) {
        addParam(key, name, value);
    }

    public void addMark(String key, String name) {
        markTime(key, name);
    }

    public void startTiming(String key) {
        start(key);
    }

    public void startTiming(ApmDataEnum e, long time) {
        startTime(e, time);
    }

    public void startSession(String key) {
        start(key);
    }

    public void record(String key) {
        start(key);
    }

    public void endTiming(String key) {
        end(key);
    }

    public void report(String key) {
        end(key);
    }

    public void report(String key, String mark) {
        markTime(key, mark);
    }
}
