/*
 * Opens the SQLite database that buffers BI records in the events table, and creates the table
 * with a created_at index on first open. When the stored schema version is below or above 6,
 * onUpgrade or onDowngrade runs. Both drop the table and rebuild it, so every stored row is lost,
 * and a downgrade is also reported through BiLog.
 */
package com.zaltatro.fanxing.allinone.bi.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class BiDBHelper extends SQLiteOpenHelper {
    /**
     * _id rises with each insert, and AUTOINCREMENT stops SQLite from reusing the ids of deleted
     * rows, so a delete by an _id bound never reaches newer rows.
     */
    private static final String CREATE_EVENTS_TABLE = "CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, data STRING NOT NULL, created_at INTEGER NOT NULL);";
    public static final String DATABASE_NAME = "fanxingevents.db";
    private static final int DATABASE_VERSION = 6;
    private static final String EVENTS_TIME_INDEX = "CREATE INDEX IF NOT EXISTS time_idx ON events (created_at);";
    private static final String KEY_CREATED_AT = "created_at";
    private static final String KEY_DATA = "data";
    public static final String TABLE_NAME = "events";
    private static final String TAG = "BiDBHelper";

    BiDBHelper(Context context) {
        super(context, "fanxingevents.db", null, 6);
    }

    /**
     * Uses the same version 6 under another file name, so that file gets the same create and
     * rebuild steps.
     */
    BiDBHelper(Context context, String databaseName) {
        super(context, databaseName, null, 6);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase db) {
        Log.i("BiDBHelper", "Creating a new fanxing BI DB");
        db.execSQL(CREATE_EVENTS_TABLE);
        db.execSQL(EVENTS_TIME_INDEX);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("BiDBHelper", "Upgrading app, replacing fanxing BI DB");
        // Dropping the table also drops time_idx, so the index must be created again after the
        // table.
        db.execSQL("DROP TABLE IF EXISTS events");
        db.execSQL(CREATE_EVENTS_TABLE);
        db.execSQL(EVENTS_TIME_INDEX);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("BiDBHelper", "Downgrade app, replacing fanxing BI DB");
        db.execSQL("DROP TABLE IF EXISTS events");
        db.execSQL(CREATE_EVENTS_TABLE);
        db.execSQL(EVENTS_TIME_INDEX);
        BiLog.log("BiDBHelper", "Downgrade app, replacing fanxing BI DB old:" + oldVersion + " new:" + newVersion);
    }
}
