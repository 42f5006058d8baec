package com.zaltatro.framework.database.wrapper;

import android.content.Context;

import com.zaltatro.framework.database.KGSQLiteOpenHelper;

/**
 * The migrating helper that a provider hands out through getDatabaseHelper. Write-ahead logging,
 * when enabled, is switched on for the connection as it is handed out.
 */
public abstract class DatabaseHelperWrapper extends KGSQLiteOpenHelper {
    private boolean writeAheadLogging;

    public DatabaseHelperWrapper(Context context, String name, DatabaseWrapper.CursorFactory factory, int version,
            DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    public synchronized void setWriteAheadLoggingEnabled(boolean enabled) {
        writeAheadLogging = enabled;
    }

    @Override
    public synchronized DatabaseWrapper getWritableDatabase() {
        DatabaseWrapper db = super.getWritableDatabase();
        android.database.sqlite.SQLiteDatabase connection = db.getDatabase().toAndroid();
        if (writeAheadLogging && !connection.isWriteAheadLoggingEnabled() && !connection.inTransaction()) {
            connection.enableWriteAheadLogging();
        }
        return db;
    }
}
