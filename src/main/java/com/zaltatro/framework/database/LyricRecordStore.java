package com.zaltatro.framework.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.lyric.record.LyricRecord;

/**
 * The lyric chosen for each song, as the lyric search page records it in the lyriclist table: the
 * lyric's id and file, the song's hash and length, the lyric's timing offset, whether the user picked
 * it and whether the user turned the song's lyric off.
 */
public class LyricRecordStore {

    private static ContentResolver resolver() {
        return KGCommonApplication.getContext().getContentResolver();
    }

    /** The id of the lyric kept in the file at lyricPath; 0 when no record names that file. */
    public static int getLyricId(String lyricPath) {
        if (TextUtils.isEmpty(lyricPath)) {
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = resolver().query(LyricListTable.CONTENT_URI, new String[]{"lyric_id"},
                    "lyric_file_name = ?", new String[]{lyricPath}, null);
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            DebugLog.e(e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** The lyric recorded for the song with this hash (its id, file, length and state); null when none is. */
    public static LyricRecord queryByHash(String hash) {
        if (TextUtils.isEmpty(hash)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = resolver().query(LyricListTable.CONTENT_URI, new String[]{"lyric_id", "lyric_file_name",
                            "lyric_song_duration", "default_offset", "is_user_set", "is_user_closed"},
                    "lyric_song_hash = ?", new String[]{hash}, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            LyricRecord record = new LyricRecord();
            record.setHash(hash);
            record.setLyricId(cursor.getInt(0));
            record.setPath(cursor.getString(1));
            record.setDuration(cursor.getLong(2));
            record.setOffset(cursor.getLong(3));
            record.setAutoSelected(cursor.getInt(4) == 0);
            record.setEnabled(cursor.getInt(5) == 0);
            return record;
        } catch (Exception e) {
            DebugLog.e(e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Turns the lyric of the song with this hash off (disabled) or back on. */
    public static void setLyricDisabled(String hash, boolean disabled) {
        if (TextUtils.isEmpty(hash)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("is_user_closed", disabled ? 1 : 0);
        try {
            resolver().update(LyricListTable.CONTENT_URI, values, "lyric_song_hash = ?", new String[]{hash});
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /** Records the lyric chosen for the record's song, in place of the one chosen before. */
    public static void insert(LyricRecord record) {
        if (record == null || TextUtils.isEmpty(record.getHash())) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("lyric_id", record.getLyricId());
        values.put("lyric_file_name", record.getPath());
        values.put("lyric_song_hash", record.getHash());
        values.put("lyric_song_duration", record.getDuration());
        values.put("default_offset", record.getOffset());
        values.put("is_user_set", record.isAutoSelected() ? 0 : 1);
        values.put("is_user_closed", record.isEnabled() ? 0 : 1);
        values.put("last_download_time", record.getTime());
        values.put("recommend_heat", record.getScore());
        try {
            resolver().delete(LyricListTable.CONTENT_URI, "lyric_song_hash = ?", new String[]{record.getHash()});
            resolver().insert(LyricListTable.CONTENT_URI, values);
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }
}
