/*
 * Records two APM timings, under the keys "41070" and "41071", through the ApmReporter singleton,
 * with an identical set of methods for each key. A start method begins the timing; the report
 * method then attaches te, fs and para from an ApmRecord, or fixed fallback values when none is
 * given, sets position and state "0" and ends it, while the resume method ends it with state "1"
 * instead. createStatInfo builds the ApmRecord that the report methods read.
 */
package com.zaltatro.android.app.tabting.recommend.statistics;

import com.zaltatro.common.apm.report.ApmReporter;
import com.zaltatro.common.apm.data.record.ApmRecord;

public class StatisticsHelper {

    public static void startTracking() {
        ApmReporter.getInstance().startTiming("41070");
    }

    public static void reportTrack(ApmRecord data) {
        if (data != null) {
            ApmReporter.getInstance().addParam("41070", "te", data.getTe());
            ApmReporter.getInstance().addParam("41070", "fs", data.getFs());
            // A null para is sent as an empty string.
            ApmReporter.getInstance().addParam("41070", "para", data.getPara() == null ? "" : data.getPara());
        } else {
            // Without a record, te and fs get fixed fallback values and para is not added.
            ApmReporter.getInstance().addParam("41070", "te", "E2");
            ApmReporter.getInstance().addParam("41070", "fs", "0");
        }
        ApmReporter.getInstance().addParam("41070", "position", "01");
        ApmReporter.getInstance().addParam("41070", "state", "0");
        ApmReporter.getInstance().endTiming("41070");
    }

    /**
     * Ends the timing without te, fs, para or position, setting only state to "1".
     */
    public static void reportResume() {
        ApmReporter.getInstance().addParam("41070", "state", "1");
        ApmReporter.getInstance().endTiming("41070");
    }

    public static void startTrackingAlt() {
        ApmReporter.getInstance().startTiming("41071");
    }

    public static void reportTrackAlt(ApmRecord data) {
        if (data != null) {
            ApmReporter.getInstance().addParam("41071", "te", data.getTe());
            ApmReporter.getInstance().addParam("41071", "fs", data.getFs());
            ApmReporter.getInstance().addParam("41071", "para", data.getPara() == null ? "" : data.getPara());
        } else {
            ApmReporter.getInstance().addParam("41071", "te", "E2");
            ApmReporter.getInstance().addParam("41071", "fs", "0");
        }
        ApmReporter.getInstance().addParam("41071", "position", "01");
        ApmReporter.getInstance().addParam("41071", "state", "0");
        ApmReporter.getInstance().endTiming("41071");
    }

    public static void reportResumeAlt() {
        ApmReporter.getInstance().addParam("41071", "state", "1");
        ApmReporter.getInstance().endTiming("41071");
    }

    /**
     * fo is stored as the record's fs value.
     */
    public static ApmRecord createStatInfo(
            String te, String fo, String pa) {
        ApmRecord r = new ApmRecord();
        r.setTe(te);
        r.setFs(fo);
        r.setPara(pa);
        return r;
    }
}
