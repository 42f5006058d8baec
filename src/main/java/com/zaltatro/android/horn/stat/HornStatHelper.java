package com.zaltatro.android.horn.stat;

import android.content.ContentValues;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.OnlineHornTable;

/**
 * Keeps which online announcements (horns) were shown: a horn shown once is marked in its row of
 * the online_horn table (horn_showed_status 1), for every user it was fetched for. Runs on the
 * calling thread, so callers call it off the main thread.
 */
public class HornStatHelper {

    /** The showed status of a horn that has been on screen. */
    public static final int STATUS_SHOWED = 1;

    /** Marks the horn with this message id as shown; nothing when no row holds it. */
    public static void record(long msgId) {
        ContentValues values = new ContentValues();
        values.put("horn_showed_status", STATUS_SHOWED);
        try {
            KGCommonApplication.getContext().getContentResolver().update(OnlineHornTable.CONTENT_URI, values,
                    "msg_id = ?", new String[]{String.valueOf(msgId)});
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }
}
