package com.zaltatro.framework.database.wrapper;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.SystemClock;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * An open SQLite database. Statements run by execSQL are reported, with their times, to the
 * DatabaseErrorHandler that the database was opened with.
 */
public class DatabaseWrapper {
    /** Makes the cursors that queries return; null for the default ones. */
    public interface CursorFactory extends android.database.sqlite.SQLiteDatabase.CursorFactory {
    }

    private final SQLiteDatabase db;
    private final DatabaseErrorHandler handler;

    public DatabaseWrapper(SQLiteDatabase db, DatabaseErrorHandler handler) {
        this.db = db;
        this.handler = handler;
    }

    /** Opens (creating it when the flags ask) the database at the path. */
    public static DatabaseWrapper openDatabase(String path, CursorFactory factory, int flags,
            DatabaseErrorHandler handler) {
        if (handler != null) {
            handler.onBeforeOpenDatabase(path);
        }
        return new DatabaseWrapper(SQLiteDatabase.openDatabase(path, factory, flags, null), handler);
    }

    /** read-write, created when missing */
    public static int getDefaultOpenFlags() {
        return SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY;
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    public void execSQL(String sql) {
        long start = SystemClock.uptimeMillis();
        boolean failed = true;
        try {
            db.execSQL(sql);
            failed = false;
        } finally {
            if (handler != null) {
                handler.onSqlExecuted(db.getPath(), sql, start, SystemClock.uptimeMillis(), failed);
            }
        }
    }

    public void execSql(String sql) {
        execSQL(sql);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String where, String[] whereArgs) {
        return db.update(table, values, where, whereArgs);
    }

    public int delete(String table, String where, String[] whereArgs) {
        return db.delete(table, where, whereArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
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
        if (handler != null) {
            handler.onDatabaseClose(db);
        }
    }
}
