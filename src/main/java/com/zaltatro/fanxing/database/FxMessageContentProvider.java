/*
 * Exposes only the fxmsg table of the shared FxChatDbHelper database, under the "fxmessage" paths
 * of FxMessageColumns.AUTHORITY. Match code 0 is the collection and code 1 is one row. Query,
 * insert and delete run on the writable database and log any exception, returning null or 0.
 * Update accepts the call but never changes anything.
 */
package com.zaltatro.fanxing.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.zaltatro.common.database.BaseDataProvider;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.provider.FxMessageColumns;
import com.zaltatro.framework.database.wrapper.DatabaseAccessor;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

/**
 * 保存消息的数据库提供接口
 **/
public class FxMessageContentProvider extends BaseDataProvider{
    private static final UriMatcher uriMatcher=new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // The codes 0 and 1 are used as bare numbers in every switch below. NO_MATCH yields -1,
        // which lands in the default branches.
        uriMatcher.addURI(FxMessageColumns.AUTHORITY, "fxmessage", 0);
        uriMatcher.addURI(FxMessageColumns.AUTHORITY, "fxmessage/#", 1);
    }
    
    /**
     * This is the same singleton that FxChatMessageProvider uses, so both providers write one
     * fxmsg table.
     */
    private FxChatDbHelper dbHelper;
    
    @Override
    public boolean onCreate(Context context) {
        dbHelper = FxChatDbHelper.getInstance(context);
        return dbHelper != null;
    }

    @Override
    public DatabaseAccessor getDbHelper() {
        return dbHelper;
    }

    @Override
    public Cursor onQuery(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        int weichType = uriMatcher.match(uri);
        switch (weichType) {
        case 0:
        // Code 1 is queried exactly like code 0. Its id segment is not added to the selection, so
        // only the caller's selection limits the rows returned.
        case 1:
            try {
                DatabaseWrapper db=dbHelper.getWritableDb();
                if(db.isOpen()) {
                    c = db.query("fxmsg", projection, selection, selectionArgs,
                            null, null, sortOrder);
                } 
            } catch (Exception e) {
                DebugLog.e(e);
            }
            break;
        default: {
            // Unknown URIs are logged and answered with null rather than with an exception.
            Log.e("TAG", "unknow uri=" + uri.toString());
            return null;
        }
        }
        return c;
    }

    @Override
    public String onGetType(Uri uri) {
        String type = null;
        switch (uriMatcher.match(uri)) {
        case 0:
            type = "vnd.android.cursor.dir/msg";
            break;
        case 1:
            type = "vnd.android.cursor.item/msg";
            break;
        }
        return type;
    }

    @Override
    public Uri onInsert(Uri uri, ContentValues initialValues) {
        Uri insert = null;
        long rowId = 0;
        int weibo = uriMatcher.match(uri);
        switch (weibo) {
        case 0:
        case 1: {
            try {
                DatabaseWrapper db = dbHelper.getWritableDb();
                if(db.isOpen()) {
                    // Rows go into fxmsg whichever code matched. The returned URI is built on
                    // FxMessageColumns.CONTENT_URI, so row 7 gives that URI with /7 appended.
                    rowId = db.insert("fxmsg", null, initialValues);
                } 
            } catch (Exception e) {
                DebugLog.e(e);
                // Reset so that the check below returns null after any failure.
                rowId=0;
            }
            break;
        }
        default: {
            Log.e("TAG", "unknow uri=" + uri.toString());
            return null;
        }
        }
        if (rowId > 0)
            insert = ContentUris.withAppendedId(FxMessageColumns.CONTENT_URI, rowId);
        return insert;
    }

    @Override
    public int onDelete(Uri uri, String selection, String[] selectionArgs) {
        int num = 0;
        int weichatType = uriMatcher.match(uri);
        switch (weichatType) {
        case 0:
        case 1: {
            try {
                DatabaseWrapper db=dbHelper.getWritableDb();
                if (weichatType == 1) {
                    // rowid is SQLite's built-in row key, which the INTEGER PRIMARY KEY _id column
                    // aliases, so this selects the same row that _id would.
                    String idWhere = "rowid=" + ContentUris.parseId(uri);
                    selection = (selection == null || selection.length() == 0)
                            ? idWhere : idWhere + " AND (" + selection + ")";
                }
                if(db.isOpen()) {
                    num = db.delete("fxmsg", selection, selectionArgs);
                }
            } catch (Exception e) {
                DebugLog.e(e);
            }
            break;
        }
        default: {
            Log.e("TAG", "unknow uri=" + uri.toString());
            return 0;
        }
        }
        return num;
    }

    @Override
    public int onUpdate(Uri uri, ContentValues values, String where,
            String[] selectionArgs) {
        // Always reports 0 rows and leaves the table unchanged.
        return 0;
    }

}
