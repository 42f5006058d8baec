/*
 * Buffers statistics events in memory through one lazily created, process-wide instance, and
 * reports them all to StatisticsReporter in insertion order when flush is called. addBiData only
 * queues an event and drops nulls. Nothing is sent until flush, which then empties the list. The
 * list has no locking of its own, so adds and flushes share it directly.
 */
package com.zaltatro.android.adjump;

import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * BI数据队列
 */
public class BiDataQueue {
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly constructed
     * instance to another thread.
     */
    private static volatile BiDataQueue instance;
    public static BiDataQueue getInstance(){
        if (instance == null){
            synchronized (BiDataQueue.class){
                if (instance == null){
                    instance = new BiDataQueue();
                }
            }
        }
        return instance;
    }

    private List<StatisticsEvent> biDataList = new ArrayList<>();
    public void addBiData(StatisticsEvent data) {
        if (data != null){
            if(DebugLog.isDebugMode()){
                DebugLog.d("jdoe","data:" + data);
            }
            biDataList.add(data);
        }
    }

    public void flush() {
        if(DebugLog.isDebugMode()){
            DebugLog.d("jdoe","mBiData :" + biDataList.size());
        }
        if(biDataList.isEmpty()){
            return;
        }

        // Events go out in the order they were added.
        for (int i = 0; i < biDataList.size(); i++){
            StatisticsEvent traceTask = biDataList.get(i);
            if(DebugLog.isDebugMode()){
                DebugLog.d("jdoe","traceTask:" + traceTask);
            }
            StatisticsReporter.report(traceTask);
        }
        // Cleared only after every event has been reported, so the next flush does not send them
        // again.
        biDataList.clear();
    }
}
