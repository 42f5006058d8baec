package com.zaltatro.android.app.player.toppop.record;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltatro.common.app.KGCommonApplication;

/** The show counts of the record ads, one row per key, in a small table of their own. */
public class UniqueRecordDao {
    private static final String TABLE = "unique_record";

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "player_unique_record.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY, ad_id TEXT, count INTEGER, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static Helper helper;

    private static synchronized SQLiteDatabase db() {
        if (helper == null) {
            helper = new Helper(KGCommonApplication.getContext());
        }
        return helper.getWritableDatabase();
    }

    private static ContentValues values(UniqueRecord record) {
        ContentValues values = new ContentValues();
        values.put("key", record.key);
        values.put("ad_id", record.adId);
        values.put("count", record.count);
        values.put("time", record.time);
        return values;
    }

    public static UniqueRecord query(String key) {
        Cursor cursor = db().query(TABLE, new String[]{"key", "ad_id", "count", "time"}, "key = ?",
                new String[]{key}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            UniqueRecord record = new UniqueRecord(cursor.getString(0), cursor.getString(1), cursor.getInt(2));
            record.time = cursor.getLong(3);
            return record;
        } finally {
            cursor.close();
        }
    }

    public static void insert(UniqueRecord record) {
        db().insertWithOnConflict(TABLE, null, values(record), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void update(UniqueRecord record) {
        db().update(TABLE, values(record), "key = ?", new String[]{record.key});
    }

    public static void delete(String key) {
        db().delete(TABLE, "key = ?", new String[]{key});
    }

    /** Keeps the maxCount most recently shown rows and deletes the others. */
    public static void trim(int maxCount) {
        db().delete(TABLE, "key NOT IN (SELECT key FROM " + TABLE + " ORDER BY time DESC LIMIT ?)",
                new String[]{String.valueOf(maxCount)});
    }
}
