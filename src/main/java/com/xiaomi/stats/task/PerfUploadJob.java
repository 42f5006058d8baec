/*
 * Scheduled job with id 100889 that starts a perf upload when perf records are waiting.
 */
package com.xiaomi.stats.task;

import com.xiaomi.push.job.FlowZoneUtils;

class PerfUploadJob extends FlowZoneUtils {

    final StatsManager manager;

    PerfUploadJob(StatsManager manager) {
        this.manager = manager;
    }

    @Override
    public int getJobId() {
        return 100889;
    }

    @Override
    public void run() {
        // With no perf records stored, nothing is queued; otherwise the upload goes to the
        // manager's executor.
        if (manager.getPerfCount() > 0) {
            manager.executor.execute(new PerfFlushTask(this));
        }
    }
}
