/*
 * Stores message settings per signed-in user in msg_setting, one row per user and tag, with a
 * status, a ser_state sync marker and a group_msg_notify_flag. Writes enter through saveSetting,
 * which expands k_ and gc_ tags into three fixed tags and upserts each one. Reads turn cursors
 * into status lists or MsgTagSetting objects and close the cursor. syncSettingsAndReset applies a
 * server list, can wipe the user's rows first, and then restores group notify flags. Each method
 * that reads UserPrefs.getValidUserId stops early with -1, null, false or no action when that id
 * is not positive.
 */
package com.zaltatro.common.msgcenter.follow;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.entity.MsgTagSetting;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.crash.CrashReporter;

import java.util.ArrayList;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteException;

public class MsgSettingDao {
    public static int NOTIFY_UNSET = -1, NOTIFY_DEFAULT = 0, NOTIFY_ALL = 1, NOTIFY_FRIENDS = 2;

    /**
     * Returns 1 only when all three expanded writes succeed, and -1 otherwise. A plain tag returns
     * insertSetting's result directly: a row id after an insert, or 1 after an update. Example:
     * saving "k_x" with status 2 writes k_for, k_review and k_star with status 2 and never stores
     * "k_x" itself.
     */
    public static long saveSetting(String tag, int status, String serState) {
        if (TextUtils.isEmpty(tag)) {
            return -1;
        }
        long userId = UserPrefs.getValidUserId();
        if (userId <= 0) {
            return -1;
        }

        // The prefix test runs before the plain save, so even "k_for" expands to all three k_
        // tags.
        if (tag.startsWith("k_")) {
            long l1 = insertSetting(userId, "k_for", status, serState);
            long l2 = insertSetting(userId, "k_review", status, serState);
            long l3 = insertSetting(userId, "k_star", status, serState);
            return l1 > -1 && l2 > -1 && l3 > -1 ? 1 : -1;
        }

        if (tag.startsWith("gc_")) {
            long l1 = insertSetting(userId, "gc_reward", status, serState);
            long l2 = insertSetting(userId, "gc_review", status, serState);
            long l3 = insertSetting(userId, "gc_star", status, serState);
            return l1 > -1 && l2 > -1 && l3 > -1 ? 1 : -1;
        }

        long l1 = insertSetting(userId, tag, status, serState);
        return l1;
    }


    private static long insertSetting(long userId, String tag, int status, String serState) {
        // A status of 0 or more means a row exists, so that row is updated in place. Both -2 (no
        // row) and -1 (empty tag, no user or a failed query) fall through to an insert.
        int eventStatus = queryTagStatus(tag, true);
        if (eventStatus >= 0) {
            boolean result = updateSetting(tag, status, serState);
            return result ? 1 : -1;
        }

        // The insert uses the userId passed in, while the update path above re-reads the current
        // user from UserPrefs.
        ContentValues cv = new ContentValues();
        cv.put("user_id", userId);
        cv.put("tag", tag);
        cv.put("status", status);
        cv.put("ser_state", serState);
        Uri result = null;
        // Only IllegalStateException is caught here; other provider errors propagate to the
        // caller.
        try {
            result = KGCommonApplication.getContext().getContentResolver().insert(MsgSettingContract.contentUriDir, cv);
        } catch (IllegalStateException e) {
            DebugLog.e(e);
        }

        if (result != null) {
            return ContentUris.parseId(result);
        }
        return -1;
    }

    /**
     * An existing row gives its own status. With no row, a gfm: tag gives 1 and any other tag
     * gives 0. After a lookup failure (-1), a gfm: tag gives -1 and any other tag gives 0. An
     * empty tag gives 0.
     */
    public static int getTagStatus(String tag) {
        int status = 0;
        int dbStatus = queryTagStatus(tag, false);

        if (dbStatus < 0) {
            if (TextUtils.isEmpty(tag) || !tag.startsWith("gfm:")) {
                return status;
            }
            if (dbStatus == -2) {
                return 1;
            }
        }

        status = dbStatus;
        return status;
    }

    /**
     * Returns -1 for an empty tag, no valid user or a query that throws. Returns -2 when no row
     * matches, which includes a null cursor. Otherwise returns the status of the matching row with
     * the lowest _id.
     */
    public static int queryTagStatus(String tag, boolean checkSingle) {
        if (TextUtils.isEmpty(tag)) {
            return -1;
        }
        long userId = UserPrefs.getValidUserId();
        if (userId <= 0) {
            return -1;
        }
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getContext().getContentResolver().query(MsgSettingContract.contentUriDir,
                    null,
                    "user_id = ? AND tag = ? ",
                    new String[]{String.valueOf(userId), tag},
                    "_id");
        } catch (Exception e) {
            return -1;
        }
        List<Integer> statuses = readStatuses(cursor);
        if (statuses != null && statuses.size() > 0) {
            return statuses.get(0);
        }
        return -2;
    }

    /**
     * Returns null both on failure and when the user has no rows, so callers never receive an
     * empty list.
     */
    public static ArrayList<MsgTagSetting> getAllSettings() {
        long userId = UserPrefs.getValidUserId();
        if (userId <= 0) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getContext().getContentResolver().query(MsgSettingContract.contentUriDir,
                    null,
                    "user_id = ? ",
                    new String[]{String.valueOf(userId)},
                    "_id");
        } catch (Exception e) {
            return null;
        }
        ArrayList<MsgTagSetting> statuses = readSettings(cursor);
        if (statuses != null && statuses.size() > 0) {
            return statuses;
        }
        return null;
    }

    /**
     * 查询所有未同步完成的标签
     */
    public static ArrayList<MsgTagSetting> getUnsyncedSettings() {
        long userId = UserPrefs.getValidUserId();
        if (userId <= 0) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Unsynced means ser_state equals the text "0". The result follows the same
            // null-instead-of-empty rule as getAllSettings.
            cursor = KGCommonApplication.getContext().getContentResolver().query(MsgSettingContract.contentUriDir,
                    null,
                    "user_id = ? AND ser_state = ? ",
                    new String[]{String.valueOf(userId), "0"},
                    "_id");
        } catch (Exception e) {
            return null;
        }
        ArrayList<MsgTagSetting> statuses = readSettings(cursor);
        if (statuses != null && statuses.size() > 0) {
            return statuses;
        }
        return null;
    }

    /**
     * Never returns null: a null cursor or a read error yields an empty or partial list, and any
     * non-null cursor is closed.
     */
    private static ArrayList<Integer> readStatuses(Cursor cursor) {
        ArrayList<Integer> statuses = new ArrayList<Integer>();
        try {
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    statuses.add(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return statuses;
    }

    /**
     * Reads group_msg_notify_flag by name, so a table without that column throws from
     * getColumnIndexOrThrow; the error is logged and an empty list is returned.
     */
    private static ArrayList<MsgTagSetting> readSettings(Cursor cursor) {
        ArrayList<MsgTagSetting> settings = new ArrayList<MsgTagSetting>();
        try {
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    MsgTagSetting setting = new MsgTagSetting();
                    setting.tag = cursor.getString(cursor.getColumnIndexOrThrow("tag"));
                    setting.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                    setting.notifyFlag = cursor.getInt(cursor.getColumnIndexOrThrow("group_msg_notify_flag"));
                    settings.add(setting);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return settings;
    }

    /**
     * Updates every row that matches the current user and tag, and reports success when at least
     * one row changed. group_msg_notify_flag is left untouched.
     */
    private static boolean updateSetting(String tag, int status, String serState) {
        if (TextUtils.isEmpty(tag)) {
            return false;
        }
        long userId = UserPrefs.getValidUserId();
        if (userId <= 0) {
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        cv.put("ser_state", serState);
        int count = KGCommonApplication.getContext().getContentResolver().update(MsgSettingContract.contentUriDir,
                cv,
                "user_id = ? AND tag = ? ",
                new String[]{String.valueOf(userId), tag});
        return count > 0;
    }

    public static void syncSettings(ArrayList<MsgTagSetting> settings, String serState) {
        syncSettingsAndReset(settings, serState, false);
    }

    /**
     * First updates the flag on an existing gfm: row, and inserts a new row only if none changed.
     * For a tag without the gfm: prefix both steps return false, so nothing is written.
     */
    public static boolean setNotifyFlag(String gruopType, int flag) {
        final boolean updateExist = updateNotifyFlag(gruopType, flag);
        return updateExist ? updateExist : insertGfmSetting(gruopType, flag);
    }

    public static boolean insertGfmSetting(String tag, int flag) {
        if (TextUtils.isEmpty(tag))
            return false;
        if (!tag.startsWith("gfm:"))
            return false;
        final long userId = UserPrefs.getValidUserId();
        if (userId <= 0)
            return false;

        // A newly inserted group row is stored as already synced (ser_state "1") with status 1.
        ContentValues cv = new ContentValues();
        cv.put("tag", tag);
        cv.put("user_id", userId);
        cv.put("ser_state", "1");
        cv.put("group_msg_notify_flag", flag);
        cv.put("status", 1);
        Uri result = KGCommonApplication.getContext().getContentResolver().insert(
                MsgSettingContract.contentUriDir, cv);
        if (result != null && ContentUris.parseId(result) >= 0) {
            return true;
        }
        return true;
    }

    public static boolean updateNotifyFlag(String tag, int flag) {
        if (TextUtils.isEmpty(tag)) {
            return false;
        }
        if (!tag.startsWith("gfm:"))
            return false;
        long userId = UserPrefs.getValidUserId();
        if (userId <= 0) {
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put("group_msg_notify_flag", flag);
        int count = KGCommonApplication.getContext().getContentResolver().update(MsgSettingContract.contentUriDir,
                cv,
                "user_id = ? AND tag = ? ",
                new String[]{String.valueOf(userId), tag});
        return count > 0;
    }

    public static boolean updateAllNotifyFlag(int flag) {
        long userId = UserPrefs.getValidUserId();
        if (userId <= 0) {
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put("group_msg_notify_flag", flag);
        int count = KGCommonApplication.getContext().getContentResolver().update(MsgSettingContract.contentUriDir,
                cv,
                "user_id = ? ",
                new String[]{String.valueOf(userId)});
        return count > 0;
    }

    /**
     * Unlike getAllSettings, a query exception is not caught here. When the user has no rows the
     * result is an empty list, not null. syncSettingsAndReset uses this list as its snapshot.
     */
    public static ArrayList<MsgTagSetting> getAllSettingsList() {
        long userId = UserPrefs.getValidUserId();
        if (userId <= 0)
            return null;
        Uri query = MsgSettingContract.contentUriDir;
        String[] projection = null;
        String select = "user_id = ? ";
        String[] selectionArgs = {String.valueOf(userId)};
        String sortOrder = "_id";
        Cursor cursor = KGCommonApplication.getContext().getContentResolver().query(query, projection, select, selectionArgs, sortOrder);
        ArrayList<MsgTagSetting> settings = readSettings(cursor);
        return settings;
    }

    /**
     * With reset set, the user's rows are snapshotted, deleted and rewritten from settings, and
     * then group flags are restored from the snapshot. The snapshot must come before the delete
     * because saveSetting never writes group_msg_notify_flag. Only gfm: tags get their flag back.
     * Example: a snapshot row gfm:7 with flag 2 that is missing from settings is recreated by
     * insertGfmSetting with status 1, ser_state "1" and flag 2.
     */
    public static void syncSettingsAndReset(ArrayList<MsgTagSetting> settings, String serState, boolean reset) {
        if (settings == null || settings.size() == 0) {
            // An empty list still goes ahead when reset is true, which clears the user's rows and
            // restores only the gfm: flags.
            if (!reset) {
                return;
            }
        }
        long userId = UserPrefs.getValidUserId();
        if (userId <= 0) {
            return;
        }

        ArrayList<MsgTagSetting> tempSettings = null;
        if (reset) {
            tempSettings = getAllSettingsList();
            try {
                clearUserSettings(userId + "");
            } catch (RuntimeException e) {
                DebugLog.e(e);
                // An "Unknown URL" failure or an SQLiteException is reported and aborts the sync
                // before any writes. Other runtime errors are only logged, and the sync continues.
                String stackTraceString = Log.getStackTraceString(e);
                if (stackTraceString.contains("Unknown URL")
                        || e instanceof SQLiteException) {
                    CrashReporter.report(e, "", true);
                    return;
                }
            }
        }

        if (settings != null && settings.size() > 0) {
            for (int i = 0, size = settings.size(); i < size; i++) {
                try {
                    // A failed save of either of these two kinds is logged and the loop moves on;
                    // the reserved tags below are still applied.
                    saveSetting(settings.get(i).tag, settings.get(i).status, serState);
                } catch (IllegalArgumentException e) {
                    DebugLog.logThrowable("kugou", e);
                } catch (SQLiteException e) {
                    DebugLog.logThrowable("kugou", e);
                }
                // Two reserved tags also set local preferences: the chat scope through
                // showChatScopeToast and the system push switch through applySystemPushSwitch.
                if ("__CHAT:SETTING:TYPE__".equals(
                        settings.get(i).tag)) {
                    showChatScopeToast(settings.get(i).status);
                } else if ("__SYSPUSH:SWITCH__".equals(
                        settings.get(i).tag)) {
                    applySystemPushSwitch(settings.get(i).status);
                }
            }
        }
        if (tempSettings != null && tempSettings.size() != 0) {
            for (MsgTagSetting setting : tempSettings) {
                if (setting == null || TextUtils.isEmpty(setting.tag)) {
                    return;
                }
                try {
                    setNotifyFlag(setting.tag, setting.notifyFlag);
                } catch (IllegalArgumentException e) {
                    DebugLog.logThrowable("kugou", e);
                } catch (SQLiteException e) {
                    DebugLog.logThrowable("kugou", e);
                }
            }
        }
    }

    /**
     * Statuses 1 to 4 each store one fixed string through setWhisperKey; any other status leaves
     * the stored value unchanged.
     */
    private static void showChatScopeToast(int status) {
        switch (status) {
            case 4:
                AudioEffectPreferences.getInstance().setWhisperKey("\u4e0d\u63a5\u6536\u6240\u6709\u804a\u5929");
                break;
            case 3:
                AudioEffectPreferences.getInstance().setWhisperKey("\u6211\u5173\u6ce8\u7684\u4eba");
                break;
            case 2:
                AudioEffectPreferences.getInstance().setWhisperKey("\u597d\u53cb");
                break;
            case 1:
                AudioEffectPreferences.getInstance().setWhisperKey("\u6240\u6709\u4eba");
                break;
            default:
                break;
        }
    }

    private static void applySystemPushSwitch(int status) {
        // Only status 1 enables it; 0 or any other value stores false.
        boolean enabled = (status == 1);
        AudioEffectPreferences.getInstance().setDisturbEnabled(enabled);
    }

    /**
     * Deletes every row of the given user id, including gfm: rows. Errors are swallowed and logged
     * only in debug builds, so callers cannot tell whether the delete took place.
     */
    public static void clearUserSettings(String userid) {
        String userId = userid;
        String where = "user_id" + "=?";
        String[] whereArgs = new String[]{userId};
        try {
            int whereInt = KGCommonApplication.getContext().getContentResolver().delete(MsgSettingContract.contentUriDir, where, whereArgs);
            if (DebugLog.isDebug)
                DebugLog.logMessage("clearCache", "\u53d7\u5f71\u54cd\u7684\u884c" + whereInt);

        } catch (Exception e) {
            if (DebugLog.isDebug)
                DebugLog.logThrowable("kugou clearCache", e);
        }
    }

    public static void clearExtraTable() {
        // The condition uses the literal '0' with no arguments. Unlike clearUserSettings, a
        // provider exception here reaches the caller.
        String where = "myuid" + "= '0' ";
        String[] whereArgs = null;
        int whereInt = KGCommonApplication.getContext().getContentResolver().delete(MsgExtraContract.contentUriDir, where, whereArgs);
        if (DebugLog.isDebug)
            DebugLog.logMessage("clearCache", "\u53d7\u5f71\u54cd\u7684\u884c" + whereInt);
    }

    public static void clearGuestSettings() {

        // Removes rows whose user_id is '0'. The save methods in this class never write such rows,
        // because each one requires a positive user id. A provider exception here reaches the
        // caller.
        String where = "user_id" + "= '0' ";
        String[] whereArgs = null;
        int whereInt = KGCommonApplication.getContext().getContentResolver().delete(MsgSettingContract.contentUriDir, where, whereArgs);
        if (DebugLog.isDebug)
            DebugLog.logMessage("clearCache", "\u53d7\u5f71\u54cd\u7684\u884c" + whereInt);
    }
}
