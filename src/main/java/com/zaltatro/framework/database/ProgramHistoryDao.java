package com.zaltatro.framework.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.program.ProgramInfoTable;
import com.zaltatro.framework.database.program2.LocalAudioProgramTable;

/**
 * The program history of local long-audio files: a program key (the album id) is looked up in
 * program_info_list, and a played song is recorded in program_localaudio under that program.
 */
public class ProgramHistoryDao {
    private static final String TAG = "ProgramHistoryDao";

    private static ContentResolver resolver() {
        return KGCommonApplication.getContext().getContentResolver();
    }

    /** The program_info_list row id of the album this key names, -1 when there is none. */
    public static int findProgramId(String programKey) {
        if (programKey == null || programKey.length() == 0) {
            return -1;
        }
        Cursor c = null;
        try {
            c = resolver().query(ProgramInfoTable.infoListUri, new String[]{"_id"}, "pro_albumid = ?",
                    new String[]{programKey}, null);
            if (c != null && c.moveToFirst()) {
                return c.getInt(0);
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "findProgramId: " + e);
        } finally {
            CursorUtils.closeQuietly(c);
        }
        return -1;
    }

    /**
     * Records the song under the program, or refreshes its row when it is there; the hash and
     * duration only go to the log. Returns the row id, or -1.
     */
    public static long insertRecord(long songId, String hash, long duration, int programId) {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("fee_album_id", String.valueOf(programId));
        values.put("lastmotifytime", now);
        try {
            int updated = resolver().update(LocalAudioProgramTable.baseUri, values, "songid = ?",
                    new String[]{String.valueOf(songId)});
            if (updated > 0) {
                return songId;
            }
            values.put("songid", songId);
            values.put("addedtime", now);
            Uri uri = resolver().insert(LocalAudioProgramTable.baseUri, values);
            DebugLog.debug(TAG, "insertRecord " + songId + " " + hash + " " + duration + " -> " + uri);
            return uri == null ? -1 : ContentUris.parseId(uri);
        } catch (Exception e) {
            DebugLog.e(TAG, "insertRecord: " + e);
            return -1;
        }
    }
}
