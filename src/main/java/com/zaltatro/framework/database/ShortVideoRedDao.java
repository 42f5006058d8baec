/*
 * Writes and checks rows of the shortvideored table, each of which ties a vid string to a mixid
 * and userid pair. Updates and inserts go through CONTENT_URI with ContentValues. The two
 * existence checks build a full SELECT, pass it as the selection of a query on ALT_CONTENT_URI,
 * and treat any returned row as a match. Resolver exceptions are caught and turned into return
 * values, but the two checks answer differently when their query fails.
 */
package com.zaltatro.framework.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;

public class ShortVideoRedDao {

    public static boolean updateVid(String vid, long mixId, long userId) {
        int updateCount = 0;
        ContentValues values = new ContentValues();
        values.put(ShortVideoRedTable.VID, vid);
        try {
            Context context = KGCommonApplication.getContext();
            ContentResolver resolver = context.getContentResolver();
            // Uses a parameterized where clause with mixId and userId passed as strings, so every
            // row holding both values gets the new vid.
            updateCount = resolver.update(ShortVideoRedTable.CONTENT_URI,
                    values, "mixid = ? AND userid = ? ",
                    new String[]{String.valueOf(mixId), String.valueOf(userId)});
        } catch (Exception e) {
            DebugLog.e(e);
        }

        // Returns true when at least one row changed. Zero matches and a caught exception both
        // give false, so a caller can fall back to insertVid.
        return updateCount < 1 ? false : true;
    }

    /**
     * Returns the new row id parsed from the URI the provider hands back, or -1 when the insert
     * throws or returns null.
     */
    public static long insertVid(String vid, long mixId, long userId) {
        ContentValues values = new ContentValues();
        values.put(ShortVideoRedTable.VID, vid);
        values.put(ShortVideoRedTable.MIXID, mixId);
        values.put(ShortVideoRedTable.USERID, userId);

        Uri uri = null;

        try {
            Context context = KGCommonApplication.getContext();
            ContentResolver resolver = context.getContentResolver();
            uri = resolver.insert(ShortVideoRedTable.CONTENT_URI, values);
        } catch (Exception e) {
            DebugLog.e(e);
        }
        if (uri != null) {
            return ContentUris.parseId(uri);
        }
        return -1;
    }

    public static boolean existsVid(String vid, long mixId, long userId) {
        // vid goes through sqlEscapeString, which quotes it and doubles any inner quote, so a'b
        // becomes 'a''b'. String.valueOf turns a null vid into the text null. The numeric ids are
        // concatenated as bare literals.
        String sql = "SELECT " + ShortVideoRedTable.VID + " FROM " + ShortVideoRedTable.TABLE_NAME
                + " WHERE " + ShortVideoRedTable.VID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(vid))
                + " AND " + ShortVideoRedTable.MIXID + " = " + mixId
                + " AND " + ShortVideoRedTable.USERID + " = " + userId;
        // The built statement is logged only when DebugLog.DEBUG is set.
        if(DebugLog.DEBUG) {
            DebugLog.d("devuser", "sql=" + sql);
        }
        Context context = KGCommonApplication.getContext();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(ShortVideoRedTable.ALT_CONTENT_URI, null, sql, null, null);
            // Only the first row matters here. moveToNext on a fresh cursor moves to row 0 and
            // returns false when there are no rows.
            if(cursor != null && cursor.moveToNext()) {
                return true;
            }
        } catch (Exception e) {
            DebugLog.e(e);
            if(cursor != null) {
                cursor.close();
            }
            // When the check fails with an error, it answers true, reporting the vid as present.
            return true;
        }

        return false;
    }

    /**
     * Runs the same check without the vid condition, so it is true when the mixid and userid pair
     * has any row at all.
     */
    public static boolean existsForUser(long mixId, long userId) {
        String sql = "SELECT " + ShortVideoRedTable.VID + " FROM " + ShortVideoRedTable.TABLE_NAME
                + " WHERE "
                + ShortVideoRedTable.MIXID + " = " + mixId
                + " AND " + ShortVideoRedTable.USERID + " = " + userId;

        Context context = KGCommonApplication.getContext();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(ShortVideoRedTable.ALT_CONTENT_URI, null, sql, null, null);
            if(cursor != null && cursor.moveToNext()) {
                return true;
            }
        } catch (Exception e) {
            DebugLog.e(e);
            if(cursor != null) {
                cursor.close();
            }
        }

        // Unlike existsVid, an error here answers false.
        return false;
    }

}
