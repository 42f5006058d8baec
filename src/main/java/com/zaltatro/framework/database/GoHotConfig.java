package com.zaltatro.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.MusicWrapper;
import com.zaltatro.common.app.KGCommonApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The history of song recognition: one row per record, newest first. A record is either a
 * recording (its keyword is the recording's file path; result type 0 not recognised, 2 kept by the
 * user) or a recognised song (result type 3, with the song's hash, name, singer and album).
 */
public class GoHotConfig {

    private static final String TABLE = "identify_history";
    private static HistoryDb db;

    private static synchronized HistoryDb getDb() {
        if (db == null) {
            db = new HistoryDb(KGCommonApplication.getContext());
        }
        return db;
    }

    /** Every record, newest first. */
    public static ArrayList<MusicWrapper> getAllRecords() {
        return query("SELECT * FROM " + TABLE + " ORDER BY _id DESC", new String[0]);
    }

    /** The records of the result type. */
    public static int getRecordCount(int resultType) {
        Cursor cursor = getDb().getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM " + TABLE + " WHERE result_type = ?", new String[]{String.valueOf(resultType)});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** Stores the record as the newest one and gives it its row id; the row id, -1 on failure. */
    public static long insertRecord(MusicWrapper wrapper) {
        long id = getDb().getWritableDatabase().insert(TABLE, null, toValues(wrapper));
        wrapper.setRecordId(id);
        return id;
    }

    /** The records past the newest count ones (the oldest), which the history no longer keeps. */
    public static ArrayList<MusicWrapper> getRecordsBeyond(int count) {
        return query("SELECT * FROM " + TABLE + " ORDER BY _id DESC LIMIT -1 OFFSET ?",
                new String[]{String.valueOf(Math.max(count, 0))});
    }

    /** Deletes the records (a recording by its keyword, a recognised song by its hash). */
    public static void deleteRecords(List<MusicWrapper> records) {
        if (records == null) {
            return;
        }
        SQLiteDatabase database = getDb().getWritableDatabase();
        database.beginTransaction();
        try {
            for (MusicWrapper record : records) {
                deleteRecord(record);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** Whether a record with the same result type and song hash is stored. */
    public static boolean containsRecord(MusicWrapper wrapper) {
        String hash = wrapper.getFileHash();
        if (hash == null) {
            return false;
        }
        Cursor cursor = getDb().getReadableDatabase().rawQuery(
                "SELECT 1 FROM " + TABLE + " WHERE hash = ? AND result_type = ? LIMIT 1",
                new String[]{hash, String.valueOf(wrapper.getResultType())});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** Deletes the stored record: the recognised song with the hash, or the recording with the keyword. */
    public static void deleteRecord(MusicWrapper wrapper) {
        SQLiteDatabase database = getDb().getWritableDatabase();
        if (wrapper.getFileHash() != null && wrapper.getResultType() == 3) {
            database.delete(TABLE, "hash = ? AND result_type = 3", new String[]{wrapper.getFileHash()});
        } else if (wrapper.getKeyword() != null) {
            database.delete(TABLE, "keyword = ?", new String[]{wrapper.getKeyword()});
        }
    }

    /** Deletes the record with the row id. */
    public static void delete(long recordId) {
        getDb().getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(recordId)});
    }

    /**
     * Marks the recording with the row id as kept by the user (result type 2) or as not
     * recognised (0), with its number among them.
     */
    public static void updateRecordFlag(long recordId, boolean fromUser, int count) {
        ContentValues values = new ContentValues();
        values.put("result_type", fromUser ? 2 : 0);
        values.put("count", count);
        getDb().getWritableDatabase().update(TABLE, values, "_id = ?", new String[]{String.valueOf(recordId)});
    }

    private static ArrayList<MusicWrapper> query(String sql, String[] args) {
        ArrayList<MusicWrapper> records = new ArrayList<>();
        Cursor cursor = getDb().getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                records.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    private static ContentValues toValues(MusicWrapper wrapper) {
        ContentValues values = new ContentValues();
        values.put("keyword", wrapper.getKeyword());
        values.put("result_name", wrapper.getResultName());
        values.put("result_type", wrapper.getResultType());
        values.put("sub_type", wrapper.getSubType());
        values.put("count", wrapper.getCount());
        values.put("time", wrapper.getTime());
        values.put("score", wrapper.getScore());
        KGMusic music = wrapper.getMusic();
        if (music != null) {
            values.put("hash", music.fileHash);
            values.put("song_name", music.songName);
            values.put("artist", music.artist);
            values.put("album_name", music.albumName);
            values.put("cover_url", music.coverUrl);
            values.put("duration", music.duration);
        }
        return values;
    }

    private static MusicWrapper fromCursor(Cursor cursor) {
        MusicWrapper wrapper = new MusicWrapper();
        wrapper.setRecordId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        wrapper.setKeyword(cursor.getString(cursor.getColumnIndexOrThrow("keyword")));
        wrapper.setResultName(cursor.getString(cursor.getColumnIndexOrThrow("result_name")));
        wrapper.setResultType(cursor.getInt(cursor.getColumnIndexOrThrow("result_type")));
        wrapper.setSubType(cursor.getInt(cursor.getColumnIndexOrThrow("sub_type")));
        wrapper.setCount(cursor.getInt(cursor.getColumnIndexOrThrow("count")));
        wrapper.setTime(cursor.getLong(cursor.getColumnIndexOrThrow("time")));
        wrapper.setScore(cursor.getDouble(cursor.getColumnIndexOrThrow("score")));
        wrapper.setFileHash(cursor.getString(cursor.getColumnIndexOrThrow("hash")));
        wrapper.setSongName(cursor.getString(cursor.getColumnIndexOrThrow("song_name")));
        wrapper.setArtist(cursor.getString(cursor.getColumnIndexOrThrow("artist")));
        wrapper.setAlbumName(cursor.getString(cursor.getColumnIndexOrThrow("album_name")));
        wrapper.setCoverUrl(cursor.getString(cursor.getColumnIndexOrThrow("cover_url")));
        wrapper.setDurationMs(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
        return wrapper;
    }

    private static class HistoryDb extends SQLiteOpenHelper {
        HistoryDb(Context context) {
            super(context, "identify_history.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, keyword TEXT,"
                    + " result_name TEXT, result_type INTEGER, sub_type INTEGER, count INTEGER, time INTEGER,"
                    + " score REAL, hash TEXT, song_name TEXT, artist TEXT, album_name TEXT, cover_url TEXT,"
                    + " duration INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
