/*
 * Matches an object map against the index-2 buckets of coupon task metrics, turning each looked-up
 * object into text for the shared bucket checker. It queues one TaskInfo for each matching metric.
 * execute then adds each queued progress value to the user's stored metrics through
 * TaskMetricsDao. The task list is copied under CouponTaskManager's lock so matching runs without
 * holding it, and checkCondition must be called before execute.
 */
package com.zaltatro.framework.tasksys.coupon;

import android.util.Pair;

import com.zaltatro.framework.tasksys.CouponTaskManager;
import com.zaltatro.framework.tasksys.TaskCondition;
import com.zaltatro.framework.tasksys.entity.CouponTask;
import com.zaltatro.framework.tasksys.entity.TaskBucket;
import com.zaltatro.framework.tasksys.entity.TaskInfo;
import com.zaltatro.framework.tasksys.limittime.TaskMetricsDao;
import com.zaltatro.common.environment.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ObjectMapCouponTask extends TaskCondition {
    /**
     * Source of values; null makes checkCondition return false, and an empty map makes the
     * provider report that it is not ready.
     */
    HashMap<String, Object> objectMap;
    /**
     * Filled by checkCondition and read by execute; created lazily on the first metric that has an
     * extend object.
     */
    List<TaskInfo> records;
    public ObjectMapCouponTask(HashMap<String, Object> objectMap) {
        this.objectMap = objectMap;
    }

    @Override
    public boolean checkCondition() {
        if (objectMap == null) {
            return false;
        }

        List<CouponTask.SimpleTask> taskList;
        synchronized (CouponTaskManager.getInstance().lock) {
            List<CouponTask.SimpleTask> allTasks = CouponTaskManager.getInstance().getAllTasks();
            if (allTasks == null) {
                return false;
            }
            taskList = new ArrayList<>();
            taskList.addAll(allTasks);
        }

        boolean isMatched = false;
        for (CouponTask.SimpleTask item : taskList) {
            List<CouponTask.Metrics> metrics = item.getMetrics();
            if (metrics == null) {
                continue;
            }

            for (CouponTask.Metrics metric : metrics) {
                if (metric == null || metric.getMetricsExtend() == null) {
                    continue;
                }

                // Cleared for each metric so each one is judged on its own bucket; value stays 1
                // unless the checker returns a number.
                isMatched = false;
                int value = 1;
                Object metricsExtend = metric.getMetricsExtend();
                if (metricsExtend instanceof TaskBucket) {
                    TaskBucket taskBucket = (TaskBucket) metricsExtend;
                    // Index 2 selects the buckets for object maps; other indexes are left to the
                    // sibling classes.
                    if (2 == taskBucket.getIndex()) {
                        Pair<Boolean,Integer> pair = ConditionChecker.matchAnyGroup(taskBucket, new ConditionChecker.ValueProvider() {
                            @Override
                            public String getValue(String key) {
                                // String.valueOf lets numbers or booleans in the map be compared
                                // as text; for example, an Integer 5 becomes "5".
                                return String.valueOf(objectMap.get(key));
                            }

                            @Override
                            public boolean isReady() {
                                return objectMap != null && !objectMap.isEmpty();
                            }
                        });
                        // The first part decides whether this metric is recorded; the second
                        // becomes its progress.
                        isMatched = pair.first;
                        value = pair.second;
                    }
                }

                if (records == null) {
                    records = new ArrayList<>();
                }

                if (isMatched) {
                    TaskInfo newInfo = new TaskInfo();
                    newInfo.setStatus(item.getTaskId());
                    newInfo.setCount(item.getSeriesType());
                    newInfo.setLabel(item.getEndTime());
                    newInfo.setStatus(item.getTaskType());
                    newInfo.setName(metric.getMetricsName());
                    newInfo.setProgress(value);
                    records.add(newInfo);
                }
            }
        }

        // True only when some metric matched during this or an earlier call on this object, since
        // entries are appended and not cleared here.
        return records != null && !records.isEmpty();
    }

    @Override
    public void execute() {
        // Each queued entry adds its progress to the current user's metric.
        for (TaskInfo info : records) {
            TaskMetricsDao.accumulateMetrics(UserPrefs.getValidUserId(), info.getStatus(), info.getName(), info.getProgress(), info.getLabel(), info.getCount());
        }
    }

}
