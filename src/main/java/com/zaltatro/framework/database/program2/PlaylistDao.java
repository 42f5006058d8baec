package com.zaltatro.framework.database.program2;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;

/** The long-audio programs played lately, in the program_recentplay table. */
public class PlaylistDao {
    /**
     * Records that the song's file was played now for the current user; the play source goes to
     * list_id when it is a number. Returns the new row id, or -1.
     */
    public static long insertRecord(long songId, long fileId, String playlistId) {
        ContentValues values = new ContentValues();
        values.put("songid", songId);
        values.put("fileid", fileId);
        values.put("lastplaytime", System.currentTimeMillis());
        values.put("user_id", UserPrefs.getValidUserId());
        try {
            values.put("list_id", Long.parseLong(playlistId));
        } catch (NumberFormatException | NullPointerException ignored) {
        }
        try {
            Uri uri = KGCommonApplication.getContext().getContentResolver().insert(ProgramRecentPlayTable.CONTENT_URI, values);
            return uri == null ? -1 : ContentUris.parseId(uri);
        } catch (Exception e) {
            DebugLog.e("ProgramPlaylistDao", "insertRecord: " + e);
            return -1;
        }
    }
}
