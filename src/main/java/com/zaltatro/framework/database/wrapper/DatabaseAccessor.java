package com.zaltatro.framework.database.wrapper;

import android.content.Context;

import org.sqlite.database.sqlite.SQLiteException;

/**
 * Opens a named database of the app and keeps it at the given version: onCreate makes a new one,
 * onUpgrade or onDowngrade moves an older or newer one, each inside one transaction, and onOpen runs
 * on every open. The database opens on the first getWritableDatabase or getReadableDatabase.
 */
public abstract class DatabaseAccessor {
    private final Context context;
    private final String name;
    private final DatabaseWrapper.CursorFactory factory;
    private final int version;
    private final DatabaseErrorHandler errorHandler;
    private DatabaseWrapper database;
    private boolean writeAheadLogging;

    public DatabaseAccessor(Context context, String name, DatabaseWrapper.CursorFactory factory, int version,
            DatabaseErrorHandler errorHandler) {
        if (version < 1) {
            throw new IllegalArgumentException("Version must be >= 1, was " + version);
        }
        this.context = context;
        this.name = name;
        this.factory = factory;
        this.version = version;
        this.errorHandler = errorHandler;
    }

    public abstract void onCreate(DatabaseWrapper db);

    public abstract void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion);

    public void onDowngrade(DatabaseWrapper db, int oldVersion, int newVersion) {
        throw new SQLiteException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
    }

    public void onOpen(DatabaseWrapper db) {
    }

    /** With write-ahead logging enabled, the connection is switched to it as it is handed out. */
    public synchronized void setWriteAheadLoggingEnabled(boolean enabled) {
        writeAheadLogging = enabled;
    }

    public String getDatabaseName() {
        return name;
    }

    public synchronized DatabaseWrapper getWritableDatabase() {
        if (database != null && database.isOpen()) {
            return withWriteAheadLogging(database);
        }
        String path = name == null ? ":memory:" : context.getDatabasePath(name).getPath();
        if (name != null) {
            context.getDatabasePath(name).getParentFile().mkdirs();
        }
        DatabaseWrapper db = DatabaseWrapper.openDatabase(path, factory, DatabaseWrapper.getDefaultOpenFlags(),
                errorHandler);
        boolean opened = false;
        try {
            int current = db.getVersion();
            if (current != version) {
                db.beginTransaction();
                try {
                    if (current == 0) {
                        onCreate(db);
                    } else if (current > version) {
                        onDowngrade(db, current, version);
                    } else {
                        onUpgrade(db, current, version);
                    }
                    db.setVersion(version);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            onOpen(db);
            opened = true;
        } finally {
            if (!opened) {
                db.close();
            }
        }
        database = db;
        return withWriteAheadLogging(db);
    }

    private DatabaseWrapper withWriteAheadLogging(DatabaseWrapper db) {
        android.database.sqlite.SQLiteDatabase connection = db.getDatabase().toAndroid();
        if (writeAheadLogging && !connection.isWriteAheadLoggingEnabled() && !connection.inTransaction()) {
            connection.enableWriteAheadLogging();
        }
        return db;
    }

    public synchronized DatabaseWrapper getReadableDatabase() {
        return getWritableDatabase();
    }

    public synchronized void close() {
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = null;
    }
}
