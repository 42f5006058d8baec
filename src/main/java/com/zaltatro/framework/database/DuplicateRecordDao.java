package com.zaltatro.framework.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;

import java.util.List;

/**
 * Keeps the songs played from recommendation sources in the personalrecommendsong table (source,
 * hash, the mix id in albumaudioid, the source type in uploadtype) so that a later recommendation
 * of the same song from the same source is known as a duplicate.
 */
public class DuplicateRecordDao {
    private static final String TAG = "DuplicateRecordDao";

    private static ContentResolver resolver() {
        return KGCommonApplication.getContext().getContentResolver();
    }

    /** Saves the songs under the given source type; returns how many rows were written. */
    public static int save(List<KGSong> songs, int sourceType) {
        if (songs == null || songs.isEmpty()) {
            return 0;
        }
        long now = System.currentTimeMillis();
        ContentValues[] rows = new ContentValues[songs.size()];
        for (int i = 0; i < rows.length; i++) {
            KGSong song = songs.get(i);
            ContentValues values = new ContentValues();
            values.put("source", song.getSource());
            values.put("hash", song.getHash());
            values.put("albumaudioid", song.getMixId());
            values.put("songname", song.getDisplayName());
            values.put("addtime", now);
            values.put("uploadtype", sourceType);
            rows[i] = values;
        }
        try {
            return resolver().bulkInsert(PersonalRecommendSongTable.baseUri, rows);
        } catch (Exception e) {
            DebugLog.e(TAG, "save: " + e);
            return 0;
        }
    }

    /** The source type stored last for this source, 0 when the source has no record. */
    public static int getSourceType(String source) {
        Cursor c = null;
        try {
            c = resolver().query(PersonalRecommendSongTable.baseUri, new String[]{"uploadtype"},
                    "source = ?", new String[]{String.valueOf(source)}, "addtime DESC");
            if (c != null && c.moveToFirst()) {
                return c.getInt(0);
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "getSourceType: " + e);
        } finally {
            CursorUtils.closeQuietly(c);
        }
        return 0;
    }

    /** Marks the records of this hash as played now. */
    public static int update(String hash) {
        ContentValues values = new ContentValues();
        values.put("addtime", System.currentTimeMillis());
        try {
            return resolver().update(PersonalRecommendSongTable.baseUri, values, "hash = ?", new String[]{String.valueOf(hash)});
        } catch (Exception e) {
            DebugLog.e(TAG, "update: " + e);
            return 0;
        }
    }

    /** Whether a song of this source is among the last songs played (the latest limit records). */
    public static boolean isLastPlayedFrom(String source, int limit) {
        Cursor c = null;
        try {
            c = resolver().query(PersonalRecommendSongTable.baseUri, new String[]{"source"}, null, null, "addtime DESC");
            for (int i = 0; c != null && i < limit && c.moveToNext(); i++) {
                if (String.valueOf(source).equals(c.getString(0))) {
                    return true;
                }
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "isLastPlayedFrom: " + e);
        } finally {
            CursorUtils.closeQuietly(c);
        }
        return false;
    }

    /** Whether the song (mix id) was already recorded from this source. */
    public static boolean isDuplicate(String source, long mixId) {
        Cursor c = null;
        try {
            c = resolver().query(PersonalRecommendSongTable.baseUri, new String[]{"_id"},
                    "source = ? AND albumaudioid = ?", new String[]{String.valueOf(source), String.valueOf(mixId)}, null);
            return c != null && c.getCount() > 0;
        } catch (Exception e) {
            DebugLog.e(TAG, "isDuplicate: " + e);
            return false;
        } finally {
            CursorUtils.closeQuietly(c);
        }
    }

    /** The songs recorded from this source, the latest first (hash, mix id and name as saved). */
    public static java.util.ArrayList<KGSong> getSongs(String source) {
        java.util.ArrayList<KGSong> songs = new java.util.ArrayList<>();
        Cursor c = null;
        try {
            c = resolver().query(PersonalRecommendSongTable.baseUri, new String[]{"hash", "albumaudioid", "songname"},
                    "source = ?", new String[]{String.valueOf(source)}, "addtime DESC");
            while (c != null && c.moveToNext()) {
                KGSong song = new KGSong(source);
                song.setHash(c.getString(0));
                song.setMixId(c.getLong(1));
                song.setDisplayName(c.getString(2));
                songs.add(song);
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "getSongs: " + e);
        } finally {
            CursorUtils.closeQuietly(c);
        }
        return songs;
    }

    /** Saves one song under the source type stored last for its source; returns how many rows were written. */
    public static int save(KGSong song) {
        if (song == null) {
            return 0;
        }
        return save(java.util.Collections.singletonList(song), getSourceType(song.getSource()));
    }

    /**
     * Keeps a page of songs that the new-song list showed, each under its own source, with the
     * list's since id (ext1) that the page was asked after; returns how many rows were written.
     */
    public static int saveSongs(List<KGSong> songs, long sinceId) {
        if (songs == null || songs.isEmpty()) {
            return 0;
        }
        long now = System.currentTimeMillis();
        ContentValues[] rows = new ContentValues[songs.size()];
        for (int i = 0; i < rows.length; i++) {
            KGSong song = songs.get(i);
            ContentValues values = new ContentValues();
            values.put("source", song.getSource());
            values.put("hash", song.getHash());
            values.put("albumaudioid", song.getMixId());
            values.put("songname", song.getDisplayName());
            values.put("addtime", now);
            values.put("ext1", String.valueOf(sinceId));
            rows[i] = values;
        }
        try {
            return resolver().bulkInsert(PersonalRecommendSongTable.baseUri, rows);
        } catch (Exception e) {
            DebugLog.e(TAG, "saveSongs: " + e);
            return 0;
        }
    }

    /** Every song kept from this source, the latest first. */
    public static java.util.ArrayList<KGSong> loadAll(String source) {
        return getSongs(source);
    }

    /** The latest songs kept from this source, at most limit of them. */
    public static java.util.ArrayList<KGSong> loadRecent(int limit, String source) {
        java.util.ArrayList<KGSong> songs = getSongs(source);
        return songs.size() > limit ? new java.util.ArrayList<KGSong>(songs.subList(0, limit)) : songs;
    }
}
