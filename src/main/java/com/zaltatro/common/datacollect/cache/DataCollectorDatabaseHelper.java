package com.zaltatro.common.datacollect.cache;

import android.content.Context;

import com.zaltatro.framework.database.SqlMonitor;
import com.zaltatro.framework.database.wrapper.DatabaseAccessor;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

/**
 * The database of the statistics cache (DataCollectProvider): collected records wait in
 * data_collect_info, tracking records in data_collect_info_track, until they are sent. Each row
 * holds the record's type, its content and when it was collected.
 */
public class DataCollectorDatabaseHelper extends DatabaseAccessor {
    private static final String DATABASE_NAME = "data_collect.db";
    private static final int DATABASE_VERSION = 1;

    private static volatile DataCollectorDatabaseHelper instance;

    private DataCollectorDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, SqlMonitor.getDefault());
    }

    /** One helper per process; null without a context. */
    public static synchronized DataCollectorDatabaseHelper getHelper(Context context) {
        if (instance == null && context != null) {
            instance = new DataCollectorDatabaseHelper(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public DatabaseWrapper getDatabase() {
        return getWritableDatabase();
    }

    @Override
    public void onCreate(DatabaseWrapper db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS data_collect_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " type INTEGER, content TEXT, time INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS data_collect_info_track (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " type INTEGER, content TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion) {
    }
}
