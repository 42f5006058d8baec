/*
 * When run, writes one EventRecord through StatsManager.writeEvent, which lets the write be queued
 * on an executor.
 */
package com.xiaomi.stats.task;

import com.xiaomi.stats.config.EventRecord;

class EventWriteTask implements Runnable {

    final StatsManager manager;
    final EventRecord record;


    EventWriteTask(StatsManager m, EventRecord e) {
        this.manager = m;
        this.record = e;
    }

    @Override
    public void run() {
        manager.writeEvent(record);
    }
}
