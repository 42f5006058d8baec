package com.zaltatro.framework.database;

import android.database.Cursor;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;

/**
 * Reads the songs available to the live rooms (the fxavailablesongs table) by name.
 */
public class TopSongDao {

    /** How many available songs carry exactly this (normalized) name; 0 when none or on failure. */
    public static int getMatchCount(String name) {
        if (name == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getContext().getContentResolver().query(
                    FxAvailableSongsTable.CONTENT_URI, new String[]{"_id"}, "name = ?",
                    new String[]{name}, null);
            return cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            DebugLog.e(e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
