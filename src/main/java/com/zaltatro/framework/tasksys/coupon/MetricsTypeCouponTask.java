/*
 * Finds the first coupon task metric whose metrics type equals the type given at construction. It
 * records that metric so execute can log it through TaskMetricsDao.recordMetrics, with no progress
 * value. The task list is copied under the manager's lock and then scanned outside it.
 * checkCondition has to run first, or execute has nothing to write.
 */
package com.zaltatro.framework.tasksys.coupon;

import com.zaltatro.framework.tasksys.CouponTaskManager;
import com.zaltatro.framework.tasksys.TaskCondition;
import com.zaltatro.framework.tasksys.entity.CouponTask;
import com.zaltatro.framework.tasksys.entity.TaskInfo;
import com.zaltatro.framework.tasksys.limittime.TaskMetricsDao;
import com.zaltatro.common.environment.UserPrefs;

import java.util.ArrayList;
import java.util.List;

public class MetricsTypeCouponTask extends TaskCondition {
    private List<TaskInfo> records = new ArrayList<>();
    private int metricsType;

    public MetricsTypeCouponTask(int type) {
        this.metricsType = type;
    }

    @Override
    public boolean checkCondition() {
        List<CouponTask.SimpleTask> taskList;
        synchronized (CouponTaskManager.getInstance().lock) {
            List<CouponTask.SimpleTask> allTasks = CouponTaskManager.getInstance().getAllTasks();
            if (allTasks == null) {
                return false;
            }
            taskList = new ArrayList<>();
            taskList.addAll(allTasks);
        }
        for (CouponTask.SimpleTask item : taskList) {
            List<CouponTask.Metrics> metrics = item.getMetrics();
            if (metrics == null) {
                continue;
            }
            for (CouponTask.Metrics metric : metrics) {
                if (metric == null) {
                    continue;
                }
                // Plain integer comparison; the scan stops at the first match, so one call adds at
                // most one entry.
                if (metric.getMetricsType() == metricsType) {
                    TaskInfo newInfo = new TaskInfo();
                    newInfo.setStatus(item.getTaskId());
                    newInfo.setCount(item.getSeriesType());
                    newInfo.setLabel(item.getEndTime());
                    newInfo.setStatus(item.getTaskType());
                    newInfo.setName(metric.getMetricsName());
                    records.add(newInfo);
                    return true;
                }
            }
        }
        // Reached only when no metric matched in this call; records is created with the object and
        // never reassigned, so it is not null here.
        return records != null && !records.isEmpty();
    }

    @Override
    public void execute() {
        for (TaskInfo info : records) {
            TaskMetricsDao.recordMetrics(UserPrefs.getValidUserId(), info.getStatus(), info.getName(), info.getLabel(), info.getCount());
        }
    }



}
