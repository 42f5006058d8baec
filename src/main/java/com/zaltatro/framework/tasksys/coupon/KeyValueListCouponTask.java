/*
 * Matches a list of key/value pairs against the buckets of coupon task metrics whose bucket index
 * is 1. It records one TaskInfo for each matching metric, and execute later adds that entry's
 * progress through TaskMetricsDao. checkCondition must run before execute, because it fills
 * records and execute walks that list. The task list is copied under the manager's lock, so
 * matching runs on a snapshot without holding the lock. The pairs are turned into a lookup map
 * once, and the bucket checker reads them through a ValueProvider.
 */
package com.zaltatro.framework.tasksys.coupon;

import android.util.Pair;

import com.zaltatro.common.statistics.easytrace.KeyValue;
import com.zaltatro.common.utils.DebugLog;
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

public class KeyValueListCouponTask extends TaskCondition {
    /**
     * Input pairs given at construction; a null or empty list makes checkCondition return false
     * before any task is read.
     */
    List<KeyValue> keyValues;
    /**
     * Matches found by checkCondition and read by execute; created lazily, so it stays null until
     * a metric with an extend object is visited.
     */
    List<TaskInfo> records;
    /**
     * Key-to-pair lookup built from keyValues on the first index-1 bucket and reused after that;
     * when keys repeat, the later pair wins.
     */
    HashMap<String,KeyValue> valueMap;
    public KeyValueListCouponTask(List<KeyValue> keyValues) {
        this.keyValues = keyValues;

    }

    @Override
    public boolean checkCondition() {
        if (keyValues == null || keyValues.isEmpty()) {
            return false;
        }

        List<CouponTask.SimpleTask> taskList;
        // Copying inside the synchronized block gives a stable list to iterate even if the manager
        // changes its tasks afterwards.
        synchronized (CouponTaskManager.getInstance().lock) {
            List<CouponTask.SimpleTask> allTasks = CouponTaskManager.getInstance().getAllTasks();
            if (allTasks == null) {
                return false;
            }
            taskList = new ArrayList<>();
            taskList.addAll(allTasks);
        }

        if (taskList.isEmpty()) {
            return false;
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

                // Reset for each metric so a match on an earlier metric does not carry over; value
                // stays 1 unless the bucket checker supplies another number.
                isMatched = false;
                int value = 1;
                Object metricsExtend = metric.getMetricsExtend();
                if (metricsExtend instanceof TaskBucket) {
                    TaskBucket taskBucket = (TaskBucket) metricsExtend;
                    // Only buckets with index 1 are matched here; the sibling condition classes
                    // check indexes 2, 3 and 4.
                    if (1 == taskBucket.getIndex()) {
                        if (valueMap == null) {
                            valueMap = new HashMap<>();
                            for (KeyValue keyValue : keyValues) {
                                valueMap.put(keyValue.getKey(), keyValue);
                            }
                        }

                        // matchAnyGroup returns a match flag with a number; for example (true, 3)
                        // stores progress 3 for this metric.
                        Pair<Boolean,Integer> pair = ConditionChecker.matchAnyGroup(taskBucket, new ConditionChecker.ValueProvider() {
                            @Override
                            public String getValue(String key) {
                                KeyValue keyValue = valueMap.get(key);
                                // A key missing from the map gives null to the checker instead of
                                // throwing.
                                return keyValue == null ? null : keyValue.getValue();
                            }

                            @Override
                            public boolean isReady() {
                                return valueMap != null && !valueMap.isEmpty();
                            }

                        });
                        isMatched = pair.first;
                        value = pair.second;
                    }
                }

                if (records == null) {
                    records = new ArrayList<>();
                }

                if (isMatched) {
                    if (DebugLog.isDebug) DebugLog.log("zzm-log", "匹配上value 是：" + value);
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

        // True when at least one metric matched, which gives execute entries to write.
        return records != null && !records.isEmpty();
    }

    @Override
    public void execute() {
        // Each entry adds its progress to the stored metric of the current user.
        for (TaskInfo info : records) {
            TaskMetricsDao.accumulateMetrics(UserPrefs.getValidUserId(), info.getStatus(), info.getName(), info.getProgress(), info.getLabel(), info.getCount());
        }
    }

}
