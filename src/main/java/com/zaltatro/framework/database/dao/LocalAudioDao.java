package com.zaltatro.framework.database.dao;

import android.database.Cursor;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.program2.LocalAudioProgramTable;

/** The downloaded long-audio programs of the program_localaudio table. */
public class LocalAudioDao {

    /** How many downloaded programs there are, leaving out those marked deleted. */
    public static int getCount() {
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getContext().getContentResolver().query(LocalAudioProgramTable.baseUri,
                    new String[]{"_id"}, "is_delete = ?", new String[]{"0"}, null);
            return cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            DebugLog.e("LocalAudioDao", "getCount: " + e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
