/*
 * When run, has its PerfUploadJob's StatsManager upload the stored perf records.
 */
package com.xiaomi.stats.task;

class PerfFlushTask implements Runnable {

    final PerfUploadJob job;

    PerfFlushTask(PerfUploadJob job) {
        this.job = job;
    }

    @Override
    public void run() {
        job.manager.uploadPerfs();
    }
}
