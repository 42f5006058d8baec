package com.zaltatro.android.download;

import android.content.ContentValues;
import android.content.Context;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.DownloadTaskDao;

/**
 * Puts the song downloads in order when the app starts: a task that was downloading (2) or
 * waiting (6) when the last run ended no longer runs, so it is marked stopped (5) and waits for the
 * user to resume it.
 */
public class DownloadStartupHelper {
    private static final int STATE_DOWNLOADING = 2;
    private static final int STATE_STOPPED = 5;
    private static final int STATE_WAITING = 6;

    public static void onAppStart(Context context) {
        ContentValues values = new ContentValues();
        values.put("downloadstate", STATE_STOPPED);
        try {
            context.getContentResolver().update(DownloadTaskDao.tasksUri, values, "downloadstate = ? OR downloadstate = ?",
                    new String[]{String.valueOf(STATE_DOWNLOADING), String.valueOf(STATE_WAITING)});
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }
}
