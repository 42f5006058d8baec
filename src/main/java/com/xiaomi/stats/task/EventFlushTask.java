/*
 * When run, has its EventUploadJob's StatsManager upload the stored events.
 */
package com.xiaomi.stats.task;

class EventFlushTask implements Runnable {

    final EventUploadJob job;

    EventFlushTask(EventUploadJob job) {
        this.job = job;
    }

    @Override
    public void run() {
        job.manager.uploadEvents();
    }
}
