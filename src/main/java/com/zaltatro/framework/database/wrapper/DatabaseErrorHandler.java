package com.zaltatro.framework.database.wrapper;

import org.sqlite.database.sqlite.SQLiteDatabase;

/** Watches a DatabaseWrapper: each statement it runs, each open and each close. */
public interface DatabaseErrorHandler {
    /** Times in milliseconds; occurExp tells whether the statement failed. */
    void onSqlExecuted(String path, String sql, long startTime, long endTime, boolean occurExp);

    void onBeforeOpenDatabase(String path);

    void onDatabaseClose(SQLiteDatabase db);
}
