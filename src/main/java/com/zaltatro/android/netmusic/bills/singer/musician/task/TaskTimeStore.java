/*
 * Keeps, per signed-in user, the last reward time of each musician task type. The data is one JSON
 * object such as {"1": 1700000000123}, stored in a key-value file named musician_task_time under
 * the app files directory and keyed by user id. isTypeAllowed blocks a type whose stored time
 * falls after the start of today, and recordTime updates the entry on a background executor. Reads
 * and writes call checkNotMainThread, so every caller, isTypeAllowed included, must run off the
 * main thread. With no logged-in user, reads return null, writes do nothing and no type is
 * allowed.
 */
package com.zaltatro.android.netmusic.bills.singer.musician.task;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskTimeStore {
    /**
     * Returns the raw JSON for the current user, or null when no one is logged in or nothing is
     * stored. It is synchronized with saveLastTimes on the class.
     */
    public static synchronized String getLastTimes() {
        AppUtils.checkNotMainThread();
        if (!UserPrefs.isLogin()) {
            return null;
        }
        String infoStr = KeyValueStore.open(new LocalFile(KGCommonApplication.getContext().getFilesDir(), "musician_task_time")).get(String.valueOf(UserPrefs.getUserId()));
        if (DebugLog.isDebug) {
            DebugLog.logDebug("musician_task", "get "+ infoStr);
        }
        return infoStr;
    }

    /**
     * Replaces the whole entry for the current user. Saving "" wipes every type's record, which
     * isTypeAllowed then treats as all allowed.
     */
    public static synchronized void saveLastTimes(String json) {
        AppUtils.checkNotMainThread();
        if (!UserPrefs.isLogin()) {
            return;
        }

        KeyValueStore.open(new LocalFile(KGCommonApplication.getContext().getFilesDir(), "musician_task_time")).put(String.valueOf(UserPrefs.getUserId()), json);
        if (DebugLog.isDebug) {
            DebugLog.logDebug("musician_task", "set "+ json);
        }
    }

    /**
     * 判断某种任务当前是否允许检测
     */
    public static boolean isTypeAllowed(int type) {
        // Without a login a type is never allowed. With a login and an empty or unparsable record,
        // every type is allowed.
        if (!UserPrefs.isLogin()) {
            return false;
        }
        String infoStr = getLastTimes();
        if (!StringUtils.isEmpty(infoStr)) {
            // 有记录的话
            // 解析
            try {
                JSONObject jObj = new JSONObject(infoStr);
                // getLong throws JSONException when this type has no entry. The exception is
                // logged and control falls to the final return true, so an unrecorded type is
                // allowed.
                long ts = jObj.getLong(String.valueOf(type));
                if (ts > 0) { // 有值
                    // A reward recorded after the start of today blocks the type until the next
                    // day. A time at or before that start, or a non-positive one, allows it.
                    if (ts > DateUtils2.getTodayStartTime()) {
                        return false;
                    } else {
                        return true;
                    }
                } else { // 不存在允许
                    return true;
                }
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
        }
        return true;
    }

    /**
     * 记录某个 tip 的时间
     */
    public static void recordTime(final int type) {
        // Returns at once without a login. Otherwise the read-merge-write runs on a background
        // executor, so the change is not visible when this method returns.
        if (!UserPrefs.isLogin()) {
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String infoStr = getLastTimes();
                try {
                    JSONObject jsonObject = null;
                    if (!StringUtils.isEmpty(infoStr)) {
                        // 有记录的话
                        // 解析
                        jsonObject = new JSONObject(infoStr);
                    } else {
                        jsonObject = new JSONObject();
                    }
                    // Merges into the existing object, overwriting this type's time with the
                    // current wall-clock milliseconds and keeping the other types' times.
                    jsonObject.put(String.valueOf(type), System.currentTimeMillis());
                    saveLastTimes(jsonObject.toString());
                } catch (JSONException e) {
                    // 解析失败时重新写入
                    DebugLog.logException(e);
                    // When the stored text is not valid JSON, it is replaced by an object holding
                    // only this type, and any other recorded times are lost.
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put(String.valueOf(type), System.currentTimeMillis());
                        saveLastTimes(jsonObject.toString());
                    } catch (JSONException e1) {
                        DebugLog.logException(e1);
                    }
                }
            }
        });
    }
}
