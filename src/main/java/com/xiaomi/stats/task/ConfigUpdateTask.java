/*
 * When run, writes one PerfRecord through StatsManager.writePerf, which lets the write be queued
 * on an executor.
 */
package com.xiaomi.stats.task;

import com.xiaomi.stats.config.PerfRecord;

class ConfigUpdateTask implements Runnable {

    final StatsManager manager;
    final PerfRecord config;

    ConfigUpdateTask(StatsManager m, PerfRecord config) {
        this.manager = m;
        this.config = config;
    }

    @Override
    public void run() {
        manager.writePerf(config);
    }
}
