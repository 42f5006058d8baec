/*
 * Stand-in for the Mi push SDK's stats manager, which can't be had here: it keeps the event and
 * performance records that the stats tasks write, on its own thread; with no push server in this
 * build an upload only lets go of the records it holds.
 */
package com.xiaomi.stats.task;

import com.xiaomi.stats.config.PerfRecord;
import com.xiaomi.stats.config.StatsEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StatsManager {
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<StatsEvent> events = new ArrayList<>();
    private final List<PerfRecord> perfs = new ArrayList<>();

    synchronized void writeEvent(StatsEvent record) {
        events.add(record);
    }

    synchronized void writePerf(PerfRecord record) {
        perfs.add(record);
    }

    synchronized int getEventCount() {
        return events.size();
    }

    synchronized int getPerfCount() {
        return perfs.size();
    }

    synchronized void uploadEvents() {
        events.clear();
    }

    synchronized void uploadPerfs() {
        perfs.clear();
    }
}
