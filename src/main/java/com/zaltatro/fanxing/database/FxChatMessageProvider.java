/*
 * Exposes the fxmsg and senderinfo tables of the FxChatDbHelper database through content URIs. A
 * collection path addresses a whole table, and a path ending in a numeric id addresses one row.
 * Each operation matches the URI to pick the table, folds the row id into the selection for item
 * URIs, and then runs on the writable database. Database errors are logged and become a null
 * cursor, a null URI or a count of 0, so callers see failure only through those values. An
 * unmatched URI throws in onQuery but is only logged by the other operations.
 */
package com.zaltatro.fanxing.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zaltatro.common.database.BaseDataProvider;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.msgcenter.provider.FxMsgColumns;
import com.zaltatro.fanxing.msgcenter.provider.FxSenderInfoColumns;
import com.zaltatro.framework.database.wrapper.DatabaseAccessor;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

/**
 * 保存消息的数据库提供接口
 **/
public class FxChatMessageProvider extends BaseDataProvider{
    /**
     * With NO_MATCH, match returns -1 for any unregistered URI, and that value falls to each
     * switch's default branch.
     */
    private static final UriMatcher uriMatcher=new UriMatcher(UriMatcher.NO_MATCH);
    private static final int FX_MESSAGE_INFO_ALL = 1;
    private static final int FX_MESSAGE_INFO_ITEM = 2;
    private static final int FX_SENDER_INFO_ALL = 3;
    private static final int FX_SENDER_INFO_ITEM = 4;
    static {
        // All four paths share FxMsgColumns.AUTHORITY. The "#" wildcard accepts only digits, so
        // parseId in the item cases always sees a digit-only last segment.
        uriMatcher.addURI(FxMsgColumns.AUTHORITY,"fxmsg", FX_MESSAGE_INFO_ALL);
        uriMatcher.addURI(FxMsgColumns.AUTHORITY,"fxmsg/#", FX_MESSAGE_INFO_ITEM);
        uriMatcher.addURI(FxMsgColumns.AUTHORITY,"senderinfo", FX_SENDER_INFO_ALL);
        uriMatcher.addURI(FxMsgColumns.AUTHORITY,"senderinfo/#", FX_SENDER_INFO_ITEM);
    }
    
    /**
     * Set once in onCreate and used without a null check by every operation, so the operations
     * rely on onCreate having run first.
     */
    private FxChatDbHelper dbHelper;
    
    @Override
    public boolean onCreate(Context context) {
        dbHelper = FxChatDbHelper.getInstance(context);
        // Returns true unless getInstance throws, since getInstance hands back either the cached
        // helper or a new one.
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
        String tableName = "fxmsg";
        switch (weichType) {
            case FX_MESSAGE_INFO_ALL:
                tableName = "fxmsg";
                break;
            case FX_MESSAGE_INFO_ITEM:
                // The row id from the URI is ANDed after the caller's selection. Example:
                // selection "uid=5" on fxmsg/12 becomes "(uid=5) AND _id=12".
                selection = TextUtils.isEmpty(selection) ? (BaseColumns._ID + "=" + ContentUris.parseId(uri)) : "(" + selection + ") AND " + (BaseColumns._ID + "=" + ContentUris.parseId(uri));
                tableName = "fxmsg";
                break;
            case FX_SENDER_INFO_ALL:
                tableName = "senderinfo";
                break;
            case FX_SENDER_INFO_ITEM:
                selection = TextUtils.isEmpty(selection) ? (BaseColumns._ID + "=" + ContentUris.parseId(uri)) : "(" + selection + ") AND " + (BaseColumns._ID + "=" + ContentUris.parseId(uri));
                tableName = "senderinfo";
                break;
            default:
                // Unlike insert, delete and update, this method throws on an unknown URI instead
                // of returning an empty result.
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
        
        try {
            // Reads also go through the writable database, so a query can reach the same
            // direct-open fallback as the writes.
            DatabaseWrapper db=dbHelper.getWritableDb();
            // A closed database leaves c null instead of throwing, so callers have to accept a
            // null cursor.
            if(db.isOpen()) {
                c = db.query(tableName, projection, selection, selectionArgs,
                        null, null, sortOrder);
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return c;
    }

    @Override
    public String onGetType(Uri uri) {
        String type = null;
        // Returns null for an unmatched URI. The dir types mark the table paths and the item types
        // mark the single-row paths.
        switch (uriMatcher.match(uri)) {
        case FX_MESSAGE_INFO_ALL:
            type = "vnd.android.cursor.dir/fxmsg";
            break;
        case FX_MESSAGE_INFO_ITEM:
            type = "vnd.android.cursor.item/fxmsg";
            break;
        case FX_SENDER_INFO_ALL:
            type = "vnd.android.cursor.dir/senderinfo";
            break;
        case FX_SENDER_INFO_ITEM:
            type = "vnd.android.cursor.item/senderinfo";
            break;
        }
        return type;
    }

    @Override
    public Uri onInsert(Uri uri, ContentValues initialValues) {
        Uri contentUri = null;
        String tableName = "fxmsg";
        int weibo = uriMatcher.match(uri);
        switch (weibo) {
            case FX_MESSAGE_INFO_ALL:
            // An item URI inserts into the same table as the collection URI, and its id segment is
            // not used.
            case FX_MESSAGE_INFO_ITEM:
                contentUri = FxMsgColumns.CONTENT_URI;
                tableName = "fxmsg";
                break;
            case FX_SENDER_INFO_ALL:
            case FX_SENDER_INFO_ITEM:
                // Sender rows are reported under FxSenderInfoColumns.CONTENT_URI, not under the
                // authority that the match used.
                contentUri = FxSenderInfoColumns.CONTENT_URI;
                tableName = "senderinfo";
                break;
            default:
                DebugLog.d("FxChatContentProvider", "unknow uri=" + uri.toString());
                return null;
        }
        long rowId = 0;
        try {
            DatabaseWrapper db = dbHelper.getWritableDb();
            if (db.isOpen()) {
                // rowId stays 0 if the database is closed or insert throws. A non-positive id
                // returned by insert is also turned away by the check below.
                rowId = db.insert(tableName, null, initialValues);
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
        
        Uri insert = null;
        // Only a positive row id yields a URI. For example, rowId 7 from a message insert gives
        // FxMsgColumns.CONTENT_URI with /7 appended, while zero or a negative id returns null.
        if (rowId > 0 && contentUri != null) {
            insert = ContentUris.withAppendedId(contentUri, rowId);
        }
        return insert;
    }

    @Override
    public int onDelete(Uri uri, String selection, String[] selectionArgs) {
        int num = 0;
        int weichType = uriMatcher.match(uri);
        String tableName = "fxmsg";
        switch (weichType) {
            // The collection URIs pass the caller's selection unchanged, so the caller alone
            // limits which rows are deleted.
            case FX_MESSAGE_INFO_ALL:
                tableName = "fxmsg";
                break;
            case FX_MESSAGE_INFO_ITEM:
                // Here the id comes first: "_id=12 AND (uid=5)". The row set matches the query form.
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
                tableName = "fxmsg";
                break;
            case FX_SENDER_INFO_ALL:
                tableName = "senderinfo";
                break;
            case FX_SENDER_INFO_ITEM:
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
                tableName = "senderinfo";
                break;
            default:
                DebugLog.d("FxChatContentProvider", "unknow uri=" + uri.toString());
                return 0;
        }
        try {
            DatabaseWrapper db = dbHelper.getWritableDb();
            if (db.isOpen()) {
                // num is the affected-row count from the database. It stays 0 when the database is
                // closed or delete throws.
                num = db.delete(tableName, selection, selectionArgs);
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }

        return num;
    }

    @Override
    public int onUpdate(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int num = 0;
        int weichType = uriMatcher.match(uri);
        String tableName = "fxmsg";
        switch (weichType) {
            case FX_MESSAGE_INFO_ALL:
                tableName = "fxmsg";
                break;
            case FX_MESSAGE_INFO_ITEM:
                // Uses the same id-first form as onDelete. For example, fxmsg/12 with selection
                // "sendstate=0" updates row 12 only if that row also matches the selection.
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
                tableName = "fxmsg";
                break;
            case FX_SENDER_INFO_ALL:
                tableName = "senderinfo";
                break;
            case FX_SENDER_INFO_ITEM:
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
                tableName = "senderinfo";
                break;
            default:
                DebugLog.d("FxChatContentProvider", "unknow uri=" + uri.toString());
                return 0;
        }
        try {
            DatabaseWrapper db = dbHelper.getWritableDb();
            if (db.isOpen()) {
                num = db.update(tableName, values, selection, selectionArgs);
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }

        return num;
    }

}
