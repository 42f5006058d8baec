/*
 * Abstract base for a SQLite-backed cache store with the ContentProvider-style insert, update,
 * delete, query and getType operations keyed by Uri. Subclasses supply these and the open helper.
 * Raw SQL runs directly on that helper's readable database.
 */
package com.zaltatro.datacollect.base.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public abstract class BaseCacheProvider {

    /**
     * Each call fetches the readable database from getDbHelper; the caller owns the returned
     * Cursor and should close it.
     */
    public Cursor queryRaw(String sql, String[] args) {
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        return db.rawQuery(sql, args);
    }

    /**
     * Returns null unless a subclass overrides it, so callers must handle a null Cursor.
     */
    public Cursor queryAttached(String sql, String[] args) {
        return null;
    }

    public void upgradeDb() {
        // no-op by default
    }

    public abstract boolean initialize(Context context);

    public abstract Uri insert(Uri uri, ContentValues cv);

    public abstract int update(Uri uri, ContentValues values, String selection, String[] selectionArgs);

    public abstract int delete(Uri uri, String selection, String[] selectionArgs);

    public abstract Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    public abstract String getType(Uri uri);

    public abstract SQLiteOpenHelper getDbHelper();
}
