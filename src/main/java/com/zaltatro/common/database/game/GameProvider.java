package com.zaltatro.common.database.game;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.zaltatro.common.database.DatabaseContract;

/**
 * The game centre's chat store, reached through ProviderRouter (its URIs end in this class's
 * name): the chat messages (msglist), each conversation's state (msglist_state: do not disturb,
 * unread count) and the players met in the chat (game_user_info). Selections come with their
 * arguments, as the chat's DAO passes them.
 */
public class GameProvider extends ContentProvider {

    static final String TABLE_MSGLIST = "msglist";
    static final String TABLE_MSGLIST_STATE = "msglist_state";
    static final String TABLE_GAME_USER_INFO = "game_user_info";

    public static final Uri URI_MSGLIST = tableUri(TABLE_MSGLIST);
    public static final Uri URI_MSGLIST_STATE = tableUri(TABLE_MSGLIST_STATE);
    public static final Uri URI_GAME_USER_INFO = tableUri(TABLE_GAME_USER_INFO);

    private static final String DATABASE_NAME = "game_chat.db";
    private static final int DATABASE_VERSION = 1;

    private SQLiteOpenHelper helper;

    private static Uri tableUri(String table) {
        return Uri.withAppendedPath(Uri.parse("content://" + DatabaseContract.AUTHORITY + "/" + table),
                GameProvider.class.getName());
    }

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        return true;
    }

    /** The table a URI names: its first path segment, one of the three tables. */
    private static String table(Uri uri) {
        String name = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        if (TABLE_MSGLIST.equals(name) || TABLE_MSGLIST_STATE.equals(name) || TABLE_GAME_USER_INFO.equals(name)) {
            return name;
        }
        throw new IllegalArgumentException("Unknown table: " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_MSGLIST + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " msg_id TEXT, my_uid INTEGER, tuid INTEGER, add_time INTEGER,"
                    + " mine_msg INTEGER DEFAULT 0, show_state INTEGER DEFAULT 0, type INTEGER,"
                    + " send_state INTEGER DEFAULT 0, message TEXT, msg_delete INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE " + TABLE_MSGLIST_STATE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " tuid INTEGER, my_uid INTEGER, disturb INTEGER DEFAULT 0, unread INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE " + TABLE_GAME_USER_INFO + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " user_id INTEGER, user_avatar TEXT, user_sex INTEGER, user_name TEXT,"
                    + " user_age INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
