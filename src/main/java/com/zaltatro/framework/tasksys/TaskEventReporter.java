/*
 * Forwards a list of task events only when a valid user exists and CouponTaskManager reports
 * isGrayShow. In the foreground process the events are submitted to TaskSysManager with code 1 as
 * a KeyValueListCouponTask. In any other process they are posted through MainTaskRunner and passed
 * to PlayerManager.notifyForceCallback with the same code 1.
 */
package com.zaltatro.framework.tasksys;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.easytrace.KeyValue;
import com.zaltatro.framework.service.PlayerManager;
import com.zaltatro.framework.tasksys.coupon.KeyValueListCouponTask;

import java.util.List;

public class TaskEventReporter {

    public static void reportTaskEvent(final List<KeyValue> events) {
        if (!UserPrefs.hasValidUser()) {
            return;
        }
        if (!CouponTaskManager.getInstance().isGrayShow()) {
            return;
        }

        if (KGCommonApplication.isForeProcess()) {
            TaskSysManager manager = TaskSysManager.getInstance();
            manager.submit(1,
                    new KeyValueListCouponTask(events));
        } else {
            // The runnable captures the events list itself, so changes the caller makes to it
            // before the runnable runs will be seen.
            MainTaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    PlayerManager.getInstance().notifyForceCallback(1,
                            events);
                }
            });
        }

    }

}
