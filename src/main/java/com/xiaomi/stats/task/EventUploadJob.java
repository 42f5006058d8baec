/*
 * Scheduled job with id 100888 that starts an event upload when events are waiting.
 */
package com.xiaomi.stats.task;

import com.xiaomi.push.job.FlowZoneUtils;

class EventUploadJob extends FlowZoneUtils {

    final StatsManager manager;

    EventUploadJob(StatsManager manager) {
        this.manager = manager;
    }

    @Override
    public int getJobId() {
        return 100888;
    }

    @Override
    public void run() {
        // With no events stored, nothing is queued; otherwise the upload goes to the manager's
        // executor.
        if (manager.getEventCount() > 0) {
            manager.executor.execute(new EventFlushTask(this));
        }
    }
}
