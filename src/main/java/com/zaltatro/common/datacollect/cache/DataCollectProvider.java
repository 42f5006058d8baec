/*
 * Persists collected statistics in two tables, data_collect_info and data_collect_info_track,
 * behind a content-provider interface. A static UriMatcher turns each incoming Uri into one of
 * four codes. Each of query, insert, delete and update maps that code to a table name held in a
 * local variable, then calls the database wrapper from the helper that onCreate stores, so
 * onCreate must run before any of them. Failures are logged and become a null or zero result
 * rather than being thrown.
 */
package com.zaltatro.common.datacollect.cache;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.common.database.BaseDataProvider;
import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.wrapper.DatabaseAccessor;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

/**
 * 数据统计缓存,持久化统计数据
 */
public class DataCollectProvider extends BaseDataProvider {

    /**
     * Codes 0 and 1 are the info table's collection and single-row paths, and 2 and 3 are the
     * track table's; the "#" segment matches digits only. A Uri that matches none of them gives
     * NO_MATCH (-1) and keeps the default table.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private DataCollectorDatabaseHelper dbHelper;

    // 默认操作的表名,各方法按 Uri 在本地选择实际的表
    String tableName = "data_collect_info";

    static {
        uriMatcher.addURI(DatabaseContract.AUTHORITY,
                "data_collect_info",
                0);

        uriMatcher.addURI(DatabaseContract.AUTHORITY,
                "data_collect_info/#",
                1);

        uriMatcher.addURI(DatabaseContract.AUTHORITY,
                "data_collect_info_track",
                2);

        uriMatcher.addURI(DatabaseContract.AUTHORITY,
                "data_collect_info_track/#",
                3);
    }


    @Override
    public boolean onCreate(Context context) {
        dbHelper = DataCollectorDatabaseHelper.getHelper(context);
        // Returning false reports a failed start when the helper factory yields null.
        return dbHelper != null;
    }


    @Override
    public DatabaseAccessor getDatabaseHelper() {
        return dbHelper;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Each call picks its table into a local variable before it touches the database, so the
        // table used is the one from this Uri's match.
        final int match = uriMatcher.match(uri);
        String tableName = this.tableName;
        switch (match) {
            case 0:
            case 1: {
                tableName = "data_collect_info";
                break;
            }
            case 2:
            case 3: {
                tableName = "data_collect_info_track";
                break;
            }
        }

        Cursor cursor = null;
        try {
            DatabaseWrapper db = dbHelper.getDatabase();
            // A closed database or any exception leaves cursor null, so callers must handle a null
            // Cursor.
            if (db.isOpen()) {
                cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        final int match = uriMatcher.match(uri);

        switch (match) {
            case 0:
                return "vnd.android.cursor.dir/data_collect_info";
            case 1:
                return "vnd.android.cursor.item/data_collect_info";
            case 2:
                return "vnd.android.cursor.dir/data_collect_info_track";
            case 3:
                return "vnd.android.cursor.item/data_collect_info_track";
        }
        // Uris that match no pattern have no MIME type.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final int match = uriMatcher.match(uri);
        String tableName = this.tableName;

        switch (match) {
            case 0:
            case 1: {
                tableName = "data_collect_info";
                break;
            }
            case 2:
            case 3: {
                tableName = "data_collect_info_track";
                break;
            }
        }
        // Stays 0 when the database is closed or the insert throws, and any id not above zero
        // yields a null Uri.
        long rowId = 0;
        try {
            DatabaseWrapper db = dbHelper.getDatabase();
            if (db.isOpen()) {
                rowId = db.insert(tableName, null,values);
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }

        Uri rowUri = null;
        if (rowId > 0) {
            // The row id is appended to DataCollectInfoContract.insertUri whichever table was
            // written; for example, id 12 gives insertUri/12.
            rowUri = ContentUris.withAppendedId(DataCollectInfoContract.insertUri, rowId);
        }
        return rowUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final int match = uriMatcher.match(uri);
        String tableName = this.tableName;

        switch (match) {
            case 0:
            case 1: {
                tableName = "data_collect_info";
                break;
            }
            case 2:
            case 3: {
                tableName = "data_collect_info_track";
                break;
            }
        }

        try {
            DatabaseWrapper db = dbHelper.getDatabase();
            if (db.isOpen()) {
                // Returns the wrapper's count of deleted rows; a closed database or an exception
                // gives 0, and any numeric id in the Uri is not applied.
                return db.delete(tableName, selection, selectionArgs);
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }

        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        final int match = uriMatcher.match(uri);
        String tableName = this.tableName;

        switch (match) {
            case 0:
            case 1: {
                tableName = "data_collect_info";
                break;
            }
            case 2:
            case 3: {
                tableName = "data_collect_info_track";
                break;
            }
        }

        try {
            DatabaseWrapper db = dbHelper.getDatabase();
            if (db.isOpen()) {
                // Like delete, only selection and selectionArgs choose the rows, and a closed
                // database or an exception gives 0.
                return db.update(tableName, values, selection, selectionArgs);
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return 0;
    }

}
