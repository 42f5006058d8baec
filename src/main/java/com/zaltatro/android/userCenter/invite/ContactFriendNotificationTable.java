/*
 * Keeps one contact-friend notification record per user in a content-provider table and reads it
 * back through a callback. saveMessage packs two booleans into the flags column and upserts by
 * user id, using existsForUser to choose between update and insert. loadMessage queries the same
 * row, unpacks the flags with hasFlag, and hands every column to a ContactMessageCallback.
 * createTable supplies the migration that creates the table.
 */
package com.zaltatro.android.userCenter.invite;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.FileContentProvider;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.upgrade.migration.CreateTableMigration;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;

import java.util.Collections;

public final class ContactFriendNotificationTable implements BaseColumns, DatabaseContract {
    /**
     * The URI is the table path under the shared authority, with the provider class name appended
     * as one more path segment; every query, insert and update here uses it.
     */
    public static final Uri contentUri = Uri.withAppendedPath(
            Uri.parse("content://" + AUTHORITY + "/contact_friend_notification_message"),
            FileContentProvider.class.getName()
    );

    public static final TableMigration createTable(int version) {
        // UNIQUE(user_id) allows only one row per user, which is why saveMessage updates an
        // existing row instead of inserting again.
        return new CreateTableMigration("c6c58136-3499-11e7-a24f-f48e38a6dce6", version, Collections.singletonList("CREATE TABLE IF NOT EXISTS contact_friend_notification_message (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id INTEGER ,type INTEGER ,add_time INTEGER ,flags INTEGER ,new_friend_name TEXT ,new_friend_mobile TEXT ,UNIQUE(user_id));"));
    }

    private static boolean existsForUser(long uid) {
        Cursor cursor = null;
        // The result starts true, and only a null or empty cursor sets it false, so if the query
        // throws, the row is assumed to exist and saveMessage takes the update path.
        boolean flag = true;
        try {
            cursor = queryForUser(uid);
            if (cursor == null || !cursor.moveToFirst()) {
                flag = false;
            }
        } catch (Throwable ee) {
            if (DebugLog.DEBUG) {
                DebugLog.printThrowable(ee);
            }
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return flag;
    }

    public static void saveMessage(long uid, int type, long time, boolean invited, boolean done, String charName, String characterType) {
        try {
            ContentValues localContentValues = new ContentValues();
            ContentResolver localContentResolver;
            localContentValues.put("user_id", Long.valueOf(uid));
            localContentValues.put("type", Integer.valueOf(type));
            localContentValues.put("add_time", Long.valueOf(time));
            // invited sets bit 1 and done sets bit 2, so both true store 3 and done alone stores
            // 2.
            localContentValues.put("flags", Integer.valueOf(packFlags(invited, done)));
            localContentValues.put("new_friend_name", charName);
            localContentValues.put("new_friend_mobile", characterType);
            localContentResolver = KGCommonApplication.getContext().getContentResolver();
            // The existence check and the write are separate calls. A failure in either is caught
            // and printed only in debug builds.
            if (existsForUser(uid)) {
                localContentResolver.update(contentUri, localContentValues, "user_id=?", new String[]{String.valueOf(uid)});
            } else {
                localContentResolver.insert(contentUri, localContentValues);
            }
        } catch (Throwable ee) {
            if (DebugLog.DEBUG) {
                DebugLog.printThrowable(ee);
            }
        }
    }

    private static Cursor queryForUser(long userid) {
        return KGCommonApplication.getContext().getContentResolver().query(contentUri, null, "user_id=?", new String[]{String.valueOf(userid)}, null);
    }

    public static boolean loadMessage(long param, ContactMessageCallback paramCallback) {
        // Returns false without touching the callback when there is no callback, the id is not
        // positive, or no user is logged in.
        if (paramCallback == null || param <= 0 || !UserPrefs.hasValidUser()) {
            return false;
        }
        Cursor localCursor = null;
        try {
            localCursor = queryForUser(param);
            // When the user has no row, the column reads throw, and the catch passes the error to
            // onError and returns false.
            localCursor.moveToFirst();
            int flag = getIntColumn(localCursor, "flags");
            paramCallback.onMessage(param, getIntColumn(localCursor, "type"), getLongColumn(localCursor, "add_time"), hasFlag(flag, 1), hasFlag(flag, 2), getStringColumn(localCursor, "new_friend_name"), getStringColumn(localCursor, "new_friend_mobile"));
            return true;
        } catch (Throwable localThrowable) {
            paramCallback.onError(localThrowable);
            return false;
        } finally {
            CursorUtils.closeQuietly(localCursor);
        }
    }

    private static int getIntColumn(Cursor paramCursor, String paramString) {
        return paramCursor.getInt(paramCursor.getColumnIndex(paramString));
    }

    private static long getLongColumn(Cursor paramCursor, String paramString) {
        return paramCursor.getLong(paramCursor.getColumnIndex(paramString));
    }

    private static String getStringColumn(Cursor paramCursor, String paramString) {
        return paramCursor.getString(paramCursor.getColumnIndex(paramString));
    }

    private static int packFlags(boolean paramBoolean1, boolean paramBoolean2) {
        int i = 0;
        if (paramBoolean1) {
            i |= 1;
        }
        if (paramBoolean2) {
            i |= 2;
        }
        return i;
    }

    private static boolean hasFlag(int paramInt1, int paramInt2) {
        // True only when every bit of the mask is set: for flags 3, masks 1 and 2 both match, and
        // for flags 2 only mask 2 matches.
        return (paramInt1 & paramInt2) == paramInt2;
    }

    public interface ContactMessageCallback {
        /**
         * Arguments arrive in column order: user id, type, add time, flag bit 1, flag bit 2,
         * friend name, friend mobile.
         */
        void onMessage(long param, int param2, long param3, boolean param4, boolean param5, String param6, String param7);

        void onError(Throwable param);
    }
}
