package com.zaltatro.framework.tasksys;

import com.zaltatro.common.statistics.easytrace.KeyValue;
import com.zaltatro.framework.tasksys.coupon.KeyValueListCouponTask;

import java.util.List;

/**
 * What the playback service calls back in the UI process for task events reported there
 * (TaskEventReporter, code 1: a key/value list): they are checked against the coupon tasks here,
 * where the tasks are kept.
 */
public class ForceCallback implements TaskScheduler {

    @Override
    public void onForce(int code, List<KeyValue> values) {
        if (code == 1) {
            TaskSysManager.getInstance().submit(code, new KeyValueListCouponTask(values));
        }
    }
}
