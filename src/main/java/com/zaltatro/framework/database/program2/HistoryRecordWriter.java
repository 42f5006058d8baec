package com.zaltatro.framework.database.program2;

import android.content.ContentValues;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;

/** Ties the program (album) and its source type to the current user's program_recentplay rows of a song. */
public class HistoryRecordWriter {
    public static int write(long songId, long programId, int sourceType) {
        ContentValues values = new ContentValues();
        values.put("list_id", programId);
        values.put("special_tag", sourceType);
        try {
            return KGCommonApplication.getContext().getContentResolver().update(ProgramRecentPlayTable.CONTENT_URI, values,
                    "songid = ? AND user_id = ?", new String[]{String.valueOf(songId), String.valueOf(UserPrefs.getValidUserId())});
        } catch (Exception e) {
            DebugLog.e("HistoryRecordWriter", "write: " + e);
            return 0;
        }
    }
}
