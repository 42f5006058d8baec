// Stand-in for the SQLite Android bindings (org.sqlite.database.sqlite, from sqlite.org), which ship their
// own SQLite build: this SQLiteDatabase hands on to Android's own android.database.sqlite.SQLiteDatabase
// and turns its exceptions into the bindings' ones.
package org.sqlite.database.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

public final class SQLiteDatabase {
    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;
    public static final int OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY;
    public static final int CREATE_IF_NECESSARY = android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY;
    public static final int ENABLE_WRITE_AHEAD_LOGGING = android.database.sqlite.SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING;

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public static SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        return new SQLiteDatabase(db);
    }

    public static SQLiteDatabase openDatabase(String path, android.database.sqlite.SQLiteDatabase.CursorFactory factory,
            int flags, android.database.DatabaseErrorHandler errorHandler) {
        try {
            return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, factory,
                    flags, errorHandler));
        } catch (RuntimeException e) {
            throw translate(e);
        }
    }

    /** The bindings' exception for one of Android's. */
    public static RuntimeException translate(RuntimeException e) {
        if (e instanceof android.database.sqlite.SQLiteConstraintException) {
            return new SQLiteConstraintException(e.getMessage(), e);
        }
        if (e instanceof android.database.sqlite.SQLiteDatabaseLockedException) {
            return new SQLiteDatabaseLockedException(e.getMessage(), e);
        }
        if (e instanceof android.database.sqlite.SQLiteDiskIOException) {
            return new SQLiteDiskIOException(e.getMessage(), e);
        }
        if (e instanceof android.database.sqlite.SQLiteException) {
            return new SQLiteException(e.getMessage(), e);
        }
        if (e instanceof android.database.SQLException) {
            return new org.sqlite.database.SQLException(e.getMessage(), e);
        }
        return e;
    }

    public android.database.sqlite.SQLiteDatabase toAndroid() {
        return db;
    }

    public void execSQL(String sql) {
        try {
            db.execSQL(sql);
        } catch (RuntimeException e) {
            throw translate(e);
        }
    }

    public void execSQL(String sql, Object[] args) {
        try {
            db.execSQL(sql, args);
        } catch (RuntimeException e) {
            throw translate(e);
        }
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        try {
            return db.insertOrThrow(table, nullColumnHack, values);
        } catch (RuntimeException e) {
            throw translate(e);
        }
    }

    public int update(String table, ContentValues values, String where, String[] whereArgs) {
        try {
            return db.update(table, values, where, whereArgs);
        } catch (RuntimeException e) {
            throw translate(e);
        }
    }

    public int delete(String table, String where, String[] whereArgs) {
        try {
            return db.delete(table, where, whereArgs);
        } catch (RuntimeException e) {
            throw translate(e);
        }
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy) {
        try {
            return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        } catch (RuntimeException e) {
            throw translate(e);
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return db.rawQuery(sql, selectionArgs);
        } catch (RuntimeException e) {
            throw translate(e);
        }
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    public String getPath() {
        return db.getPath();
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public boolean isReadOnly() {
        return db.isReadOnly();
    }

    public void close() {
        db.close();
    }
}
