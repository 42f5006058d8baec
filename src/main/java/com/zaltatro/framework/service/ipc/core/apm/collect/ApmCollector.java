package com.zaltatro.framework.service.ipc.core.apm.collect;

import android.os.Bundle;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.DataCollectApmEntity;
import com.zaltatro.common.apm.core.ApmManager;

import java.util.Map;

/**
 * The collecting side of the APM measurements: each call is carried out on the process's one
 * ApmManager, which times the measurements and sends them to the data collect queue.
 */
public final class ApmCollector {

    private ApmCollector() {
    }

    private static ApmManager apm() {
        return ApmManager.getInstance();
    }

    public static void putString(ApmDataEnum dataEnum, String key, String value) {
        apm().putString(dataEnum, key, value);
    }

    public static void putBundle(ApmDataEnum dataEnum, Bundle bundle) {
        apm().putBundle(dataEnum, bundle);
    }

    public static void putFlag(ApmDataEnum dataEnum, boolean flag) {
        apm().putFlag(dataEnum, flag);
    }

    public static void setFlag(int pid, boolean state) {
        apm().setFlag(pid, state);
    }

    public static void recordTimePoint(ApmDataEnum dataEnum, long time) {
        apm().recordTimePoint(dataEnum, time);
    }

    public static void recordDuration(ApmDataEnum dataEnum, long time) {
        apm().recordDuration(dataEnum, time);
    }

    public static void recordValue(ApmDataEnum dataEnum, long value) {
        apm().recordValue(dataEnum, value);
    }

    public static void recordCount(ApmDataEnum dataEnum, long count) {
        apm().recordCount(dataEnum, count);
    }

    public static void recordMax(ApmDataEnum dataEnum, long value) {
        apm().recordMax(dataEnum, value);
    }

    public static void recordMin(ApmDataEnum dataEnum, long value) {
        apm().recordMin(dataEnum, value);
    }

    public static void recordWithUser(ApmDataEnum dataEnum, long value) {
        apm().recordWithUser(dataEnum, value);
    }

    public static long getValue(ApmDataEnum dataEnum) {
        return apm().getValue(dataEnum);
    }

    public static Map getDetails(ApmDataEnum dataEnum) {
        return apm().getDetails(dataEnum);
    }

    public static boolean isRecording(ApmDataEnum dataEnum) {
        return apm().isRecording(dataEnum);
    }

    public static void startRecord(ApmDataEnum dataEnum) {
        apm().startRecord(dataEnum);
    }

    public static void stopRecord(ApmDataEnum dataEnum) {
        apm().stopRecord(dataEnum);
    }

    public static void cancelRecord(ApmDataEnum dataEnum) {
        apm().cancelRecord(dataEnum);
    }

    /** Sends a record that its caller finished itself. */
    public static void report(DataCollectApmEntity entity) {
        if (entity != null) {
            ApmManager.send(entity);
        }
    }
}
