/*
 * Stores and queries per-user, per-task counters in the task_sys_info table through the app's
 * ContentResolver, using the column names and feature checks from TaskMetricsTable. Both write
 * paths first prune expired rows, then read the current value for (user, task, metric name). They
 * insert a new row or update the existing one, and finally post an EaseOutInterpolator on the
 * default EventBus. Columns that an older table may lack (end_time, series_type) are written or
 * filtered only when TaskMetricsTable reports them present. Series type 1 rows expire at the start
 * of today, and series type 2 rows expire once their end time passes. Database exceptions are
 * logged and turned into 0, -1 or null.
 */
package com.zaltatro.framework.tasksys.limittime;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.tasksys.EaseOutInterpolator;
import com.zaltatro.framework.tasksys.entity.CouponTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaskMetricsDao {

    /**
     * Shared column list for every query here; it omits _ID, END_TIME and SERIES_TYPE, so readers
     * can only see these five columns.
     */
    private static String[] PROJECTION = new String[]{
            TaskMetricsTable.USER_ID,
            TaskMetricsTable.TASK_ID,
            TaskMetricsTable.METRICS_NAME,
            TaskMetricsTable.METRICS_VALUE,
            TaskMetricsTable.DATE
    };

    /**
     * Adds one to a counter, for example a metric already stored as 3 becomes 4, and a metric with
     * no row is inserted with value 1.
     */
    public static void recordMetrics(long userId, int taskId, String metricsName,
                                     String endTimeStr, int seriesType) {
        // Pruning runs before the read, so a counter carried over from an expired day is deleted
        // and this call starts it again at 1.
        int removeNum = removeExpiredMetrics(DateUtils2.getTodayStartTime());
        if (DebugLog.DEBUG) {
            DebugLog.verbose("tasksys-log", "removeNum:" + removeNum);
        }
        int value = queryMetricValue(userId, taskId, metricsName);
        // queryMetricValue returns 0 both when no row matches and when a query fails, and either
        // case takes the insert path.
        if (value == 0) {//插入
            if (DebugLog.DEBUG) {
                DebugLog.verbose("tasksys-log", "insert");
            }
            insertMetric(userId, taskId, metricsName, 1, endTimeStr, seriesType);
        } else {
            if (DebugLog.DEBUG) {
                DebugLog.verbose("tasksys-log", "update");
            }
            updateMetric(userId, taskId, metricsName, value + 1, endTimeStr, seriesType);
        }

        // The event is posted after every call, whether or not the insert or update succeeded,
        // since both swallow their exceptions.
        EventBus.getDefault().post(new EaseOutInterpolator());
    }

    /**
     * Like recordMetrics but adds an arbitrary amount: with 5 stored and value 2 the row becomes
     * 7, and with no row it is inserted holding 2.
     */
    public static void accumulateMetrics(long userId, int taskId, String metricsName, int value,
                                         String endTimeStr, int seriesType) {
        int removeNum = removeExpiredMetrics(DateUtils2.getTodayStartTime());
        if (DebugLog.DEBUG) {
            DebugLog.verbose("tasksys-log", "removeNum:" + removeNum);
        }
        int oldValue = queryMetricValue(userId, taskId, metricsName);
        // Any non-positive stored value is handled like a missing row, so the new row starts from
        // the given value.
        if (oldValue <= 0) {//插入
            if (DebugLog.DEBUG) {
                DebugLog.verbose("tasksys-log", "insert");
            }
            insertMetric(userId, taskId, metricsName, value, endTimeStr, seriesType);
        } else {
            if (DebugLog.DEBUG) {
                DebugLog.verbose("tasksys-log", "update");
            }
            updateMetric(userId, taskId, metricsName, oldValue + value, endTimeStr, seriesType);
        }

        EventBus.getDefault().post(new EaseOutInterpolator());
    }

    /**
     * Rewrites value and date on every row matching user, task and metric name, and refreshes end
     * time and series type only when those columns exist.
     */
    private static void updateMetric(long userId, int taskId, String metricsName, int value,
                                     String endTimeStr, int seriesType) {
        try {
            String where = TaskMetricsTable.USER_ID + " = ? and " +
                    TaskMetricsTable.TASK_ID + " = ? and " +
                    TaskMetricsTable.METRICS_NAME + " = ? ";
            ContentValues cv = new ContentValues();
            cv.put(TaskMetricsTable.METRICS_VALUE, value);
            cv.put(TaskMetricsTable.DATE, DisplayUtils.getCurrentTime());
            // Writing a column the table lacks would make the provider call fail, so each optional
            // column is guarded by its cached existence check.
            if (TaskMetricsTable.isEndTimeSupported()) {
                cv.put(TaskMetricsTable.END_TIME, parseEndTime(endTimeStr));
            }
            if (TaskMetricsTable.isSeriesTypeSupported()) {
                cv.put(TaskMetricsTable.SERIES_TYPE, seriesType);
            }

            KGCommonApplication.getContext().getContentResolver().update(TaskMetricsTable.CONTENT_URI, cv, where,
                    new String[]{String.valueOf(userId), String.valueOf(taskId), metricsName});
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * An empty or null end-time string is stored as 0; any other string goes through
     * DateUtils2.parseTime.
     */
    private static long parseEndTime(String endTimeStr) {
        return TextUtils.isEmpty(endTimeStr) ? 0 : DateUtils2.parseTime(endTimeStr);
    }

    /**
     * Returns the new row id parsed from the last path segment of the URI the provider returns, or
     * -1 when it returns null or throws.
     */
    private static long insertMetric(long userId, int taskId, String metricsName, int value
            , String endTimeStr, int seriesType) {
        ContentValues cv = new ContentValues();
        cv.put(TaskMetricsTable.USER_ID, userId);
        cv.put(TaskMetricsTable.TASK_ID, taskId);
        cv.put(TaskMetricsTable.METRICS_NAME, metricsName);
        cv.put(TaskMetricsTable.METRICS_VALUE, value);
        cv.put(TaskMetricsTable.DATE, DisplayUtils.getCurrentTime());
        if (TaskMetricsTable.isEndTimeSupported()) {
            cv.put(TaskMetricsTable.END_TIME, parseEndTime(endTimeStr));
        }
        if (TaskMetricsTable.isSeriesTypeSupported()) {
            cv.put(TaskMetricsTable.SERIES_TYPE, seriesType);
        }

        try {
            Uri uri = KGCommonApplication.getContext().getContentResolver().insert(TaskMetricsTable.CONTENT_URI, cv);
            if (uri != null)    //id for the row, which is the last element of the path
            {
                return ContentUris.parseId(uri);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return -1;
    }

    /**
     * 删除时间已经过期的任务
     */
    private static int removeExpiredMetrics(long time) {
        if (DebugLog.DEBUG) {
            DebugLog.verbose("tasksys-log", "removeExpiredTask");
        }
        // With series types available, only series 1 rows from before the given time and series 2
        // rows whose end time has passed are deleted, so rows of other series types are never
        // pruned here. Without the column, every row older than the given time goes.
        if (TaskMetricsTable.isSeriesTypeSupported()) {
            int has = removeExpiredSeriesOne(time);
            return has + removeExpiredEndTime();
        }

        try {
            // The time is concatenated straight into the where clause and no selection arguments
            // are passed.
            String where = TaskMetricsTable.DATE + " < " + time;
            return KGCommonApplication.getContext().getContentResolver().delete(TaskMetricsTable.CONTENT_URI, where, null);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return 0;
    }

    /**
     * Deletes series type 1 rows whose date is earlier than the given cutoff, which callers pass
     * as the start of today, and returns the deleted row count or 0 on failure.
     */
    private static int removeExpiredSeriesOne(long time) {
        if (!TaskMetricsTable.isSeriesTypeSupported()) {
            return 0;
        }
        try {
            String where = TaskMetricsTable.DATE + " < " + time + " AND " + TaskMetricsTable.SERIES_TYPE + " = 1";

            return KGCommonApplication.getContext().getContentResolver().delete(TaskMetricsTable.CONTENT_URI, where, null);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return 0;
    }

    /**
     * Deletes series type 2 rows whose end_time is before DisplayUtils.getCurrentTime(); it needs
     * both optional columns and returns 0 otherwise.
     */
    private static int removeExpiredEndTime() {
        if (!TaskMetricsTable.isSeriesTypeSupported()) {
            return 0;
        }
        if (!TaskMetricsTable.isEndTimeSupported()) {
            return 0;
        }

        try {
            long currentTime = DisplayUtils.getCurrentTime();

            String where = TaskMetricsTable.END_TIME + " < " + currentTime + " AND " + TaskMetricsTable.SERIES_TYPE + " = 2";

            return KGCommonApplication.getContext().getContentResolver().delete(TaskMetricsTable.CONTENT_URI, where, null);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return 0;
    }

    /**
     * Reads METRICS_VALUE from the first row matching user, task and metric name; no row, a null
     * cursor or an exception all give 0.
     */
    private static int queryMetricValue(long userId, int taskId, String metricsName) {
        Cursor cur = null;
        try {
            String where = TaskMetricsTable.USER_ID + " = ? and " +
                    TaskMetricsTable.TASK_ID + " = ? and " +
                    TaskMetricsTable.METRICS_NAME + " = ? ";
            cur = KGCommonApplication.getContext().getContentResolver().query(TaskMetricsTable.CONTENT_URI,
                    PROJECTION, where, new String[]{String.valueOf(userId), String.valueOf(taskId), metricsName}, null);
            // The loop body returns on its first pass, so only the first matching row is ever
            // read.
            if (cur != null && cur.moveToFirst()) {
                while (!cur.isAfterLast()) {
                    int value = cur.getInt(cur.getColumnIndexOrThrow(TaskMetricsTable.METRICS_VALUE));
                    return value;
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        } finally {
            try {
                if (cur != null)
                    cur.close();
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
        return 0;
    }

    /**
     * Lists every metric row for one user and task, sorted by task_id; for series type 1 only rows
     * dated at or after startTime are included, while other types return all rows of that task.
     */
    public static List<CouponTask.Metrics> queryMetricsList(int seriesType, long userId, int taskId, long startTime) {
        Cursor cur = null;
        try {
            List<CouponTask.Metrics> metricsList = null;
            String where = TaskMetricsTable.USER_ID + " = ? and " +
                    TaskMetricsTable.TASK_ID + " = ? ";

            String[] args = null;
            if (seriesType == 1) {
                where += " and " + TaskMetricsTable.DATE + " >= ? ";
                args = new String[]{String.valueOf(userId), String.valueOf(taskId), String.valueOf(startTime)};

            } else {
                args = new String[]{String.valueOf(userId),
                        String.valueOf(taskId)};
            }
            // A null cursor makes the moveToFirst call below throw, which is caught and turns into
            // a null result.
            cur = KGCommonApplication.getContext().getContentResolver().query(TaskMetricsTable.CONTENT_URI,
                    PROJECTION, where, args, TaskMetricsTable.TASK_ID);

            metricsList = new ArrayList<>();
            // moveToFirst on an empty cursor leaves it after the last row, so the loop is skipped
            // and an empty list is returned.
            cur.moveToFirst();

            while (!cur.isAfterLast()) {
                String metricsName = cur.getString(cur.getColumnIndexOrThrow
                        (TaskMetricsTable.METRICS_NAME));
                int metricsValue = cur.getInt(cur.getColumnIndexOrThrow
                        (TaskMetricsTable.METRICS_VALUE));
                CouponTask.Metrics<Integer> metrics = new CouponTask.Metrics<>();
                metrics.setMetricsName(metricsName);
                metrics.setMetricsValue(metricsValue);
                metricsList.add(metrics);
                cur.moveToNext();
            }
            return metricsList;
        } catch (Exception e) {
            DebugLog.logException(e);
        } finally {
            try {
                if (cur != null)
                    cur.close();
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
        return null;
    }

    /**
     * Groups a user's metric rows by task id into SimpleTask objects with an empty name and the
     * task's metrics in cursor order. Returns an empty map when nothing matches and null on any
     * exception.
     */
    public static HashMap<Integer, CouponTask.SimpleTask> queryTaskMap(int seriesType, long userId, long timeLong) {
        Cursor cur = null;
        try {
            HashMap<Integer, CouponTask.SimpleTask> taskHashMap = null;
            String where;
            String[] args;
            // Series 2 rows are filtered by end_time at or after DisplayUtils.getCorrectedTime()
            // when the end_time column exists. Otherwise the date column is filtered, against the
            // corrected time for series 2 and against timeLong for any other series.
            if (TaskMetricsTable.isEndTimeSupported() && seriesType == 2) {
                where = TaskMetricsTable.USER_ID + " = ? and " +
                        TaskMetricsTable.END_TIME + " >= ? and " +
                        TaskMetricsTable.SERIES_TYPE + " = ? ";
                args = new String[]{String.valueOf(userId), String.valueOf(DisplayUtils.getCorrectedTime()),
                        String.valueOf(seriesType)};
            } else {
                where = TaskMetricsTable.USER_ID + " = ? and " +
                        TaskMetricsTable.DATE + " >= ? and " +
                        TaskMetricsTable.SERIES_TYPE + " = ? ";
                args = new String[]{String.valueOf(userId),
                        seriesType == 2 ? String.valueOf(DisplayUtils.getCorrectedTime()) : String.valueOf(timeLong),
                        String.valueOf(seriesType)};
            }
            cur = KGCommonApplication.getContext().getContentResolver().query(TaskMetricsTable.CONTENT_URI,
                    PROJECTION, where, args, TaskMetricsTable.TASK_ID);
            taskHashMap = new HashMap<>();
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                int taskId = cur.getInt(cur.getColumnIndexOrThrow
                        (TaskMetricsTable.TASK_ID));
                String metricsName = cur.getString(cur.getColumnIndexOrThrow
                        (TaskMetricsTable.METRICS_NAME));
                int metricsValue = cur.getInt(cur.getColumnIndexOrThrow
                        (TaskMetricsTable.METRICS_VALUE));
                CouponTask.SimpleTask task;
                // Rows arrive sorted by task_id, and the map keeps one SimpleTask per id, so
                // several metric rows of one task are collected into a single metrics list.
                if (taskHashMap.containsKey(taskId)) {
                    task = taskHashMap.get(taskId);
                } else {
                    task = new CouponTask.SimpleTask();
                    task.setTaskId(taskId);
                    task.setTaskName("");
                    task.setMetrics(new ArrayList<CouponTask.Metrics>());
                    taskHashMap.put(taskId, task);
                }
                CouponTask.Metrics<Integer> metrics = new CouponTask.Metrics<>();
                metrics.setMetricsName(metricsName);
                metrics.setMetricsValue(metricsValue);
                if (task != null && task.getMetrics() != null) {
                    task.getMetrics().add(metrics);
                }
                cur.moveToNext();
            }
            return taskHashMap;
        } catch (Exception e) {
            DebugLog.logException(e);
        } finally {
            try {
                if (cur != null)
                    cur.close();
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
        return null;
    }

}
