/*
 * Adds three values of an APM record to the named event through ApmManager. A null record adds
 * nothing, and the position is turned into a string, for example 12 becomes "12".
 */
package com.zaltatro.android.audiobook.helper;

import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.apm.data.record.ApmRecord;

/**
 * APM 统计上报工具类.
 */
public class ApmReporter {

    /**
     * 上报统计数据.
     *
     * @param event  事件
     * @param record 统计数据
     */
    public static void reportPlayStats(String event, ApmRecord record) {
        if (record == null) {
            return;
        }
        ApmManager.getInstance().addParam(event, "fs", record.getFs());
        ApmManager.getInstance().addParam(event, "te", record.getTe());
        ApmManager.getInstance().addParam(event, "position", String.valueOf(record.getPosition()));
    }
}
