/*
 * Content provider over a single-table database of unique singer names, reached through one URI
 * path, singer_names, which uriMatcher2 maps to code 1. openDatabase must run first: it builds the
 * inner DatabaseHelper, which creates the table and serves every read and write in query, insert,
 * delete and update. Writes notify content observers so cursors returned by query can refresh. Any
 * other URI raises IllegalArgumentException.
 */
package com.zaltatro.framework.database;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.singer.SingerNameColumns;
import com.zaltatro.framework.database.contract.ProviderContract;
import com.zaltatro.framework.database.utils.DatabaseManager;
import com.zaltatro.framework.database.wrapper.DatabaseAccessor;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

public class KugouSingerNameProvider extends  KugouMusicProvider {

    /**
     * Static and public, so the one pattern registered below is shared by every instance and
     * visible to other code.
     */
    public static final UriMatcher uriMatcher2 = new UriMatcher(UriMatcher.NO_MATCH);
    private static String databaseName;
    private static int databaseVersion;

    private Context context11;
    protected DatabaseHelper databaseHelper;

    static {
        uriMatcher2.addURI(ProviderContract.authority, "singer_names", 1);
        databaseName    = "kugou_singer.db";
        // Version 1 with empty upgrade and downgrade hooks, so the schema comes only from
        // DatabaseHelper.onCreate.
        databaseVersion = 1;
    }

    @Override
    public String getType2(Uri uri) {
        switch (uriMatcher2.match(uri)) {
        case 1:
            return "vnd.android.cursor.dir/kugou_singer.singer_name";
        default:
            throw new IllegalArgumentException("getType() Unknown Uri: " + uri);
        }
    }

    @Override
    public boolean openDatabase(Context context) {
        context11 = context;
        // The helper is built from getContext() rather than the parameter; true is returned
        // whenever the constructor completes.
        this.databaseHelper = new DatabaseHelper(this.getContext());
        return databaseHelper == null ? false : true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, 
                                                String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        String orderBy = null;
        
        int match = uriMatcher2.match(uri);
        switch (match) {
            case 1:
                // Without a caller sort order rows come back in _id order, which with
                // AUTOINCREMENT is insertion order.
                orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
                cursor = this.databaseHelper.getReadableDatabase().query("singer_name", projection, 
                                                               selection, selectionArgs, null, null, orderBy);
                // Ties the cursor to the request URI so a notifyChange on it, as the write methods
                // send, marks the cursor for reload.
                cursor.setNotificationUri(this.getContext().getContentResolver(), uri);
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri +" matcher" + match);

        }

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        String tableName = "";
        Uri insertUri = null;
        int uriType = uriMatcher2.match(uri);
        switch (uriType) {
            case 1:
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri+ " Matcher : "+uriType);

        }

        // Copied so the caller's values are left unchanged; null becomes an empty set.
        ContentValues contentvalues = values != null ? new ContentValues(values) : new ContentValues();
        long now = System.currentTimeMillis(); 

        DatabaseWrapper data = this.databaseHelper.getWritableDatabase();
        long rowId = 0;
        if (uriType == 1) {
            tableName = "singer_name";
            rowId = data.insert(tableName, null, contentvalues);
            // Only a positive row id counts as success; observers are told about the provider URI
            // with that id appended, which is also the return value.
            if (rowId > 0L) {
                insertUri = ContentUris.withAppendedId(SingerNameColumns.providerUri, rowId);
                this.getContext().getContentResolver().notifyChange(insertUri, null);
            }

        }

        // 如果插入失败
        if (rowId <= 0L) {
            // Failure throws in debug mode and otherwise yields Uri.EMPTY, so callers never
            // receive null.
            if (DebugLog.isDebugMode()) {
                throw new IllegalArgumentException("Failed to insert row into " + uri);
            }
            insertUri = Uri.EMPTY;
        }

        return insertUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        DatabaseWrapper db = null;

        db = this.databaseHelper.getWritableDatabase();
        int count = 0;
        int uriType = uriMatcher2.match(uri);
        switch (uriType) {
            case 1:
                // Selection and arguments pass straight through; observers of the URI are notified
                // afterwards even when nothing was deleted.
                count = db.delete("singer_name",selection, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri+ " Matcher : "+uriType);
        }
        
        // 通知 ContentObserver
        this.getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        DatabaseWrapper db = this.databaseHelper.getWritableDatabase();
        String tableName = null;
        ContentValues contentvalues = values == null ? new ContentValues() : new ContentValues(values);
        int update = 0;

        int uriType = uriMatcher2.match(uri);
        switch (uriType) {

            case 1:
                tableName = "singer_name";
                // As in delete, the change notification follows whether or not any row matched.
                update = db.update(tableName, contentvalues, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return update;
    }

    @Override
    public DatabaseAccessor getDatabase() {
        // Null until openDatabase has run.
        return databaseHelper;
    }

    /**
     * Opens kugou_singer.db with write-ahead logging enabled and registers it with DatabaseManager
     * on construction.
     */
    public class DatabaseHelper extends DatabaseAccessor{

        private Context context;
        
        public DatabaseHelper(Context context) {
            super(context, databaseName, null, databaseVersion, SqlMonitor.getDefault());
            this.context = context;
            this.setWriteAheadLoggingEnabled(true);
            DatabaseManager.getInstance().registerDatabase(context, databaseName, true, 1);
        }

        @Override
        public void onCreate(DatabaseWrapper db) {
            Log.i("sqltrace", "KugouSingerNameProvider");
            // The UNIQUE constraint on name makes the database reject a second row with the same
            // name.
            final String CONTENT_SQL_CREATE = 
                    "CREATE TABLE IF NOT EXISTS " + "singer_name" + " ("
                    + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "name" + " TEXT NOT NULL UNIQUE)";
            db.execSQL(CONTENT_SQL_CREATE);
        }

        /**
         * Nothing to migrate at the single version this helper declares.
         */
        @Override
        public void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion) {

        }
        
        @Override
        @SuppressLint("Override")
        public void onDowngrade(DatabaseWrapper db, int oldVersion, int newVersion) {
            
        }
    }

}
