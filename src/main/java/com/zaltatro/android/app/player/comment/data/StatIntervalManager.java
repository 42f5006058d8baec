/*
 * Times statistic events between a start call and an end call and reports each with its duration.
 * newRecord stores a pending record under a caller-chosen type together with the current
 * elapsed-realtime clock. endRecord removes that record and reports it through a StatisticsEvent
 * subclass that adds the elapsed milliseconds as "spt". ignoreType lets a caller cancel the next
 * end call for a type. All state lives in one lazily created shared instance.
 */
package com.zaltatro.android.app.player.comment.data;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.statistics.trace.StatisticsItem;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class StatIntervalManager {
    private static StatIntervalManager instance;
    /**
     * Pending records by type: at most one per type, removed when reported.
     */
    private HashMap<String, PendingRecord> records = new HashMap<>();
    /**
     * Types whose next endRecord call is swallowed; each entry is used up by one call.
     */
    private Set<String> skipTypes = new HashSet();

    /**
     * Holds the fields copied into the report, plus the start time that sets its spt value.
     */
    public class PendingRecord implements Serializable {
        private long startTime;
        private StatisticsItem statEvent;
        private String svar3;
        private String sty;
        private String sh;
        private String sn;
        private String svar1;
        private String svar2;
    }

    /**
     * Created on first use under the class lock. The null check is repeated inside the lock so
     * that two racing callers still create only one instance.
     */
    public static StatIntervalManager getInstance() {
        if (instance == null) {
            synchronized (StatIntervalManager.class) {
                if (instance == null) {
                    instance = new StatIntervalManager();
                }
            }
        }
        return instance;
    }

    public void ignoreType(String type) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        // Because this is a set, marking the same type twice before an end call still swallows
        // only one end call.
        this.skipTypes.add(type);
    }

    public void newRecord(String type, StatisticsItem statEvent, String sty, String sn, String sh, String svar1) {
        // Passing "" as svar2 leaves the record's svar2 null, so the report carries no svar2.
        newRecord(type, statEvent, sty, sn, sh, svar1, "");
    }

    /**
     * Ignored when the type is empty, the type is already pending or the event is null. A second
     * start for the same type therefore keeps the first start time instead of restarting the
     * clock.
     */
    public void newRecord(String type, StatisticsItem statEvent, String sty, String sn, String sh, String svar1, String svar2) {
        if (TextUtils.isEmpty(type)) {
            if (DebugLog.isDebug) {
                DebugLog.warn("CmtStatIntervalManager", "newRecord--> type is empty");
                return;
            }
            return;
        } else if (this.records.containsKey(type)) {
            if (DebugLog.isDebug) {
                DebugLog.warn("CmtStatIntervalManager", "newRecord--> containsKey " + type);
                return;
            }
            return;
        } else if (statEvent == null) {
            return;
        } else {
            PendingRecord record = new PendingRecord();
            // elapsedRealtime is monotonic and counts deep sleep, so wall-clock changes do not
            // distort the measured time.
            record.startTime = SystemClock.elapsedRealtime();
            record.statEvent = statEvent;
            record.sty = sty;
            record.sn = sn;
            record.sh = sh;
            record.svar1 = svar1;
            if (!TextUtils.isEmpty(svar2)) {
                record.svar2 = svar2;
            }
            if (DebugLog.isDebug) {
                DebugLog.info("CmtStatIntervalManager", "newRecord--> type = " + type + ", svar1 = " + svar1 + ",svar2 = " + svar2);
            }
            this.records.put(type, record);
            if (DebugLog.isDebug) {
                DebugLog.info("log.test", "New Record-->dest=" + statEvent.getDest());
            }
        }
    }

    public void endRecordByType(String type) {
        endRecord(type, (String) null);
    }

    public void endRecord(String type, String svar3) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        // a type marked by ignoreType swallows one end call
        if (this.skipTypes.contains(type)) {
            this.skipTypes.remove(type);
            return;
        } else if (this.records.containsKey(type)) {
            PendingRecord record = this.records.get(type);
            if (record != null) {
                // An empty svar3 keeps the record's svar3, which newRecord never sets, so the
                // report then has none.
                if (!TextUtils.isEmpty(svar3)) {
                    record.svar3 = svar3;
                }
                // The record is removed before reporting, so a repeated end call for the same type
                // finds nothing and only logs in debug builds.
                this.records.remove(type);
                if (DebugLog.isDebug) {
                    DebugLog.info("CmtStatIntervalManager", "endRecord--> type = " + type + ", svar1 = " + record.svar1 + ",svar2 = " + record.svar2);
                }
                reportRecord(record);
            }
        } else if (DebugLog.isDebug) {
            DebugLog.warn("CmtStatIntervalManager", "endRecord--> non_containsKey type = " + type);
        }
        if (DebugLog.isDebug) {
            DebugLog.info("log.test", "End Record");
        }
    }

    public boolean hasRecord(String type) {
        // False for an empty type.
        if (this.records == null || TextUtils.isEmpty(type)) {
            return false;
        }
        return this.records.containsKey(type);
    }

    private void reportRecord(PendingRecord record) {
        if (record == null) {
            return;
        }
        // The stored event is wrapped in a ReportTrace so the spt value can be added to the
        // key-value list.
        ReportTrace statisticsEvent = new ReportTrace(KGApplication.getContext(), record.statEvent);
        statisticsEvent.setSty(record.sty);
        statisticsEvent.setSn(record.sn);
        statisticsEvent.setSh(record.sh);
        statisticsEvent.setSvar1(record.svar1);
        if (!TextUtils.isEmpty(record.svar2)) {
            statisticsEvent.setSvar2(record.svar2);
        }
        if (!TextUtils.isEmpty(record.svar3)) {
            statisticsEvent.setAbsSvar3(record.svar3);
        }
        // spt carries the elapsed time since the record was started
        statisticsEvent.withSpt(String.valueOf(SystemClock.elapsedRealtime() - record.startTime));
        BackgroundServiceUtil.trace(statisticsEvent);
    }

    /**
     * Extends StatisticsEvent with one extra key, spt. setSpt is routed to withSpt, so a value set
     * through either method ends up in this class's field.
     */
    private class ReportTrace extends StatisticsEvent {
        private String spt;

        @Override
        public StatisticsEvent setSpt(String spt2) {
            return withSpt(spt2);
        }

        public ReportTrace(Context context, StatisticsItem statEvent) {
            super(context, statEvent);
        }

        public ReportTrace withSpt(String spt2) {
            this.spt = spt2;
            return this;
        }

        @Override
        protected void assembleKeyValueList() {
            super.assembleKeyValueList();
            // Runs after the parent has filled the list, and adds spt only when both the list and
            // the value exist.
            if (this.mKeyValueList != null && !TextUtils.isEmpty(this.spt)) {
                this.mKeyValueList.add("spt", this.spt);
            }
        }
    }
}
