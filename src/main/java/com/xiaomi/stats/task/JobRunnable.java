/*
 * Wraps a listenCountLayout task as a Runnable so it can go to an executor; run simply calls the
 * task's run.
 */
package com.xiaomi.stats.task;

import com.xiaomi.push.listenCountLayout;

class JobRunnable implements Runnable {

    final StatsManager manager;
    final listenCountLayout task;

    JobRunnable(StatsManager m, listenCountLayout task) {
        this.manager = m;
        this.task = task;
    }

    @Override
    public void run() {
        task.run();
    }
}
