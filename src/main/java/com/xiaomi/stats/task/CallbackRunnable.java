/*
 * Wraps a listenCountImage task as a Runnable so it can go to an executor; run simply calls the
 * task's run.
 */
package com.xiaomi.stats.task;

import com.xiaomi.push.listenCountImage;

class CallbackRunnable implements Runnable {

    final StatsManager manager;
    final listenCountImage task;

    CallbackRunnable(StatsManager m, listenCountImage task) {
        this.manager = m;
        this.task = task;
    }

    @Override
    public void run() {
        task.run();
    }
}
