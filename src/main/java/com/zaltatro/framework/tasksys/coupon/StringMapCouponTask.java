/*
 * Matches a map of string values against the index-4 buckets of coupon task metrics and queues one
 * TaskInfo for each matching metric. execute then adds each entry's progress to the user's metrics
 * through TaskMetricsDao. The task list is copied while holding CouponTaskManager's lock, so the
 * nested loops run on a private snapshot. checkCondition has to run before execute so that records
 * is filled.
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

public class StringMapCouponTask extends TaskCondition {
    /**
     * Lookup given at construction; null stops checkCondition at once, and an empty map makes the
     * provider's isReady return false.
     */
    HashMap<String, String> stringMap;
    /**
     * Created lazily during checkCondition and walked by execute; entries are appended on each
     * match.
     */
    List<TaskInfo> records;
    public StringMapCouponTask(HashMap<String, String> stringMap) {
        this.stringMap = stringMap;

    }

    @Override
    public boolean checkCondition() {
        if (stringMap == null) {
            return false;
        }

        List<CouponTask.SimpleTask> taskList;
        // Snapshot taken under the shared lock so later changes to the manager's list do not
        // affect this iteration.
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

                // Reset for each metric so earlier matches do not leak; value defaults to 1 when
                // no index-4 bucket is checked.
                isMatched = false;
                int value = 1;
                Object metricsExtend = metric.getMetricsExtend();
                if (metricsExtend instanceof TaskBucket) {
                    TaskBucket taskBucket = (TaskBucket) metricsExtend;
                    // Index 4 marks buckets meant for this string-map source.
                    if (4 == taskBucket.getIndex()) {
                        Pair<Boolean,Integer> pair = ConditionChecker.matchAnyGroup(taskBucket, new ConditionChecker.ValueProvider() {
                            @Override
                            public String getValue(String key) {
                                // Values are passed straight through; a missing key gives null to
                                // the checker.
                                return stringMap.get(key);
                            }

                            @Override
                            public boolean isReady() {
                                return stringMap != null && !stringMap.isEmpty();
                            }
                        });
                        // A match such as (true, 2) records progress 2; (false, n) records
                        // nothing.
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

        // True when at least one matched entry is held, which makes execute meaningful.
        return records != null && !records.isEmpty();
    }

    @Override
    public void execute() {
        // Adds each entry's progress to the stored metric of the valid user id.
        for (TaskInfo info : records) {
            TaskMetricsDao.accumulateMetrics(UserPrefs.getValidUserId(), info.getStatus(), info.getName(), info.getProgress(), info.getLabel(), info.getCount());
        }
    }



}
