package com.zaltatro.common.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.framework.database.wrapper.DatabaseAccessor;

/**
 * The base of the app's content providers. A provider opens its database in onCreate(Context)
 * (or openDatabase), prepares it in init, and answers queries and changes either through the
 * ContentProvider methods or through their on... forms. Each provider names its database under
 * one of getDatabase, getDbHelper, getDbWrapper or getDatabaseHelper; the others hand on to it.
 */
public abstract class BaseDataProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return onCreate(getContext());
    }

    public boolean onCreate(Context context) {
        return openDatabase(context);
    }

    public boolean openDatabase(Context context) {
        init();
        return true;
    }

    /** Prepares the opened database (migrations and the like). */
    public void init() {
    }

    public DatabaseAccessor getDatabase() {
        return getDbHelper();
    }

    public DatabaseAccessor getDbHelper() {
        return getDbWrapper();
    }

    public DatabaseAccessor getDbWrapper() {
        return getDatabaseHelper();
    }

    public DatabaseAccessor getDatabaseHelper() {
        return null;
    }

    /** Runs the SQL (with its arguments) on the readable database; null without a database. */
    public Cursor queryReadable(String sql, String[] args) {
        DatabaseAccessor db = getDatabase();
        return db == null ? null : db.getReadableDatabase().rawQuery(sql, args);
    }

    public Cursor queryWritable(String sql, String[] args) {
        DatabaseAccessor db = getDatabase();
        return db == null ? null : db.getWritableDatabase().rawQuery(sql, args);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return onQuery(uri, projection, selection, selectionArgs, sortOrder);
    }

    public Cursor onQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return getType2(uri);
    }

    public String getType2(Uri uri) {
        return onGetType(uri);
    }

    public String onGetType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return onInsert(uri, values);
    }

    public Uri onInsert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return onDelete(uri, selection, selectionArgs);
    }

    public int onDelete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return onUpdate(uri, values, selection, selectionArgs);
    }

    public int onUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
