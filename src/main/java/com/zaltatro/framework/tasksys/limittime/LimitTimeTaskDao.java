/*
 * Reads and writes per-user limited-time task rows through the content resolver at
 * LimitTimeTaskColumns.contentUri, keyed by user id and task id. Each row's value is text:
 * refreshTaskValue parses it as JSON and rewrites its status, while insertTaskValue stores it as
 * given and skips tasks already saved for that user. Times are whole seconds, so end_date is
 * compared with the millisecond clock divided by 1000. Failures are logged and turned into null, 0
 * or no change instead of being thrown.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LimitTimeTaskDao {

    /**
     * Projection used by every query here; only value is read back from the cursor.
     */
    private static String[] columns = new String[]{"userid", "task_id", "value", "end_date", "series_type"};

    /**
     * 根据用户，查询value
     */
    public static List<String> queryValues(long userId) {
        // Purges expired rows for all users before reading.
        deleteExpiredTasks();
        Cursor c = null;
        try {
            // end_date > now leaves out a row ending this second, and deletion uses < now; so with
            // now 1000, a row ending at 1000 is neither returned nor deleted until the clock
            // passes it.
            c = KGCommonApplication.getContext().getContentResolver().query(LimitTimeTaskColumns.contentUri, columns, "userid = ? and end_date > ? ",
                    new String[]{String.valueOf(userId), String.valueOf(System.currentTimeMillis() / 1000)}, null);
            List<String> list = new ArrayList<>();
            while (c != null && c.moveToNext()) {
                String value = c.getString(c.getColumnIndexOrThrow("value"));
                list.add(value);
            }
            // An empty list means no live tasks; null is returned only when the query threw.
            return list;
        } catch (Exception e) {
            DebugLog.logException(e);
            return null;
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
            }
        }
    }

    /**
     * 更新完成任务状态
     */
    public static void refreshTaskValue(long userId, int taskId) {
        Cursor c = null;
        try {
            c = KGCommonApplication.getContext().getContentResolver().query(LimitTimeTaskColumns.contentUri, columns, "userid = ? and task_id = ? ",
                    new String[]{String.valueOf(userId), String.valueOf(taskId)}, null);
            // Only the first matching row is rewritten; an empty value or text that is not JSON
            // leaves the row unchanged.
            if (c != null && c.moveToFirst() && !c.isAfterLast()) {
                String value = c.getString(c.getColumnIndexOrThrow("value"));
                if (!TextUtils.isEmpty(value)) {
                    String result = markCompleted(value);
                    if (!TextUtils.isEmpty(result)) {
                        updateTaskValue(userId, taskId, result);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
            }
        }
    }

    /**
     * 更新task Value
     */
    private static void updateTaskValue(long userId, int taskId, String result) {
        try {
            // Both values are numbers, so they are placed into the clause without quoting.
            String where = "userid = " + userId + " and task_id = " + taskId;
            ContentValues values = new ContentValues();
            values.put("value", result);
            KGCommonApplication.getContext().getContentResolver().update(LimitTimeTaskColumns.contentUri, values, where, null);
            if (DebugLog.isDebug) DebugLog.log("zzm-log", "updateTaskValue:" + result);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * 标识成完成状态
     */
    private static String markCompleted(String content) {
        try {
            // Any existing status is replaced with 2 and other fields are kept; text that is not
            // valid JSON returns null, so the caller skips the update.
            JSONObject itemObject = new JSONObject(content);
            itemObject.remove("status");
            itemObject.put("status", 2);
            if (DebugLog.isDebug) DebugLog.log("zzm-log", "update result itemObject:" + itemObject.toString());
            return itemObject.toString();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    public static int deleteExpiredTasks() {
        if (DebugLog.isDebug) DebugLog.log("zzm-log", "removeExpiredTask");
        try {
            // Removes rows whose end second is earlier than now; returns the deleted row count, or
            // 0 if the delete threw.
            String where = "end_date < " + System.currentTimeMillis() / 1000;
            return KGCommonApplication.getContext().getContentResolver().delete(LimitTimeTaskColumns.contentUri, where, null);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return 0;
    }

    /**
     * 判断是否存在该任务
     */
    private static boolean hasTaskValue(long userId, int taskId) {
        Cursor c = null;
        try {
            c = KGCommonApplication.getContext().getContentResolver().query(LimitTimeTaskColumns.contentUri, columns, "userid = ? and task_id = ?",
                    new String[]{String.valueOf(userId), String.valueOf(taskId)}, null);
            // Any row counts, expired or not, because the query has no end_date filter.
            if (c != null && c.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
            }
        }
        return false;
    }

    /**
     * 保存长期任务值
     *
     * @param taskId    任务id
     * @param type      任务系列类型
     * @param overDate  结束时间
     * @param curValue  任务值
     */
    public static long insertTaskValue(long userId, int taskId, int type, String overDate, String curValue) {
        // An existing row for this user and task blocks the insert, so the first saved row is
        // kept.
        if (hasTaskValue(userId, taskId)) {
            if (DebugLog.isDebug) DebugLog.log("zzm-log", "hasContainTaskValue:true");
            return 0L;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("userid", userId);
            values.put("task_id", taskId);
            // overDate is converted to seconds to match the comparisons in queryValues and
            // deleteExpiredTasks.
            values.put("end_date", DateUtils2.parseToSeconds(overDate));
            values.put("value", curValue);
            values.put("series_type", type);
            Uri uri = KGCommonApplication.getContext().getContentResolver().insert(LimitTimeTaskColumns.contentUri, values);
            // With no URI returned, 0 means nothing was inserted, the same value given for a
            // duplicate or an exception.
            if (uri == null)
                return 0;
            else
                return ContentUris.parseId(uri);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return 0;
    }

}
