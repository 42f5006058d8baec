/*
 * Content provider for a statistics database with four tables: play records, application focus,
 * download profiles and crash logs. uriMatcher3 maps a directory path and a numeric item path for
 * each table to a code; query, insert, delete and update switch on that code to pick the table
 * and, for item codes, add an _id condition taken from the URI. insert and update fill the
 * add_date and modified_date timestamps when absent, and writes notify content observers.
 * openDatabase must run before any of them, since all go through the inner DatabaseHelper, which
 * keeps the schema at version 4.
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

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.contract.ProviderContract;
import com.zaltatro.framework.database.wrapper.DatabaseAccessor;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

public class KugouStatisticalProvider extends KugouMusicProvider {
    /**
     * Codes come in directory and item pairs per table; each item code is its directory code plus
     * one and matches the #-suffixed path registered in the static block.
     */
    private static final int CODE_PLAYRECORD_DIR = 17;
    private static final int CODE_PLAYRECORD_ITEM = 18;
    private static final int CODE_CRASH_LOG = 50;
    private static final int CODE_CRASH_LOG_ID = 51;
    private static final int CODE_APP_FOCUS_DIR = 42;
    private static final int CODE_APP_FOCUS_ITEM = 43;
    private static final int CODE_STATISTICAL_DOWNLOAD_PROFILE_DIR = 44;
    private static final int CODE_STATISTICAL_DOWNLOAD_PROFILE_ITEM = 45;
    /**
     * Shared by all instances; any URI outside the registered paths yields NO_MATCH, which every
     * method below rejects.
     */
    public static final UriMatcher uriMatcher3 = new UriMatcher(UriMatcher.NO_MATCH);
    private static String databaseName;
    private static int databaseVersion;

    private Context context12;
    protected DatabaseHelper databaseHelper;

    static {
        uriMatcher3.addURI(ProviderContract.authority, "playrecords", 17);
        // The # wildcard matches only numeric segments, so playrecords/7 gives code 18 while
        // playrecords/abc matches nothing.
        uriMatcher3.addURI(ProviderContract.authority, "playrecords/#", 18);
        uriMatcher3.addURI(ProviderContract.authority, "applicationfocus", 42);
        uriMatcher3.addURI(ProviderContract.authority, "applicationfocus/#", 43);
        uriMatcher3.addURI(ProviderContract.authority, "crashlog", 50);
        uriMatcher3.addURI(ProviderContract.authority, "crashlog/#", 51);
        uriMatcher3.addURI(ProviderContract.authority, "statisticaldownloadprofile", 44);
        uriMatcher3.addURI(ProviderContract.authority, "statisticaldownloadprofile/#", 45);
        databaseName    = "kugou_music_statistical.db";
        // Version 4: a fresh file gets all four tables from onCreate, while files at versions 1 to
        // 3 are brought up by onUpgrade.
        databaseVersion = 4;
    }

    @Override
    public String getType2(Uri uri) {
        // Directory codes return a vnd.android.cursor.dir type and item codes the matching
        // vnd.android.cursor.item type for the same table.
        switch (uriMatcher3.match(uri)) {
            case CODE_PLAYRECORD_DIR:
                return "vnd.android.cursor.dir/kugoustatistical.playrecord";
            case CODE_PLAYRECORD_ITEM:
                return "vnd.android.cursor.item/kugoustatistical.playrecord";
            case CODE_CRASH_LOG:
                return "vnd.android.cursor.dir/kugoustatistical.crashlog";
            case CODE_CRASH_LOG_ID:
                return "vnd.android.cursor.item/kugoustatistical.crashlog";
            case CODE_APP_FOCUS_DIR:
                return "vnd.android.cursor.dir/kugoustatistical.applicationfocus";
            case CODE_APP_FOCUS_ITEM:
                return "vnd.android.cursor.item/kugoustatistical.applicationfocus";
            case CODE_STATISTICAL_DOWNLOAD_PROFILE_DIR:
                return "vnd.android.cursor.dir/kugoustatistical.statisticaldownloadprofile";
            case CODE_STATISTICAL_DOWNLOAD_PROFILE_ITEM:
                return "vnd.android.cursor.item/kugoustatistical.statisticaldownloadprofile";
        }
        // Reached only for unmatched codes, since every case returns.
        throw new IllegalArgumentException("getType() Unknown Uri: " + uri);
    }

    @Override
    public boolean openDatabase(Context context) {
        context12 = context;
        // The helper is built from getContext(), not the parameter, and true is returned once it
        // is constructed.
        this.databaseHelper = new DatabaseHelper(this.getContext());
        return databaseHelper == null ? false : true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, 
                                                String[] selectionArgs, String sortOrder) {
        // Stays null for directory codes, in which case the caller's selection is passed through
        // unchanged.
        StringBuilder where = null;
        String orderBy = null;
        String tableName = null;

        int match = uriMatcher3.match(uri);
        switch (match) {
            case CODE_PLAYRECORD_DIR:
                orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
                tableName = "kugou_play_record";
                break;

            // Item query: the caller's selection, if any, is joined with an _id test from the URI,
            // e.g. selection type=1 on playrecords/7 becomes type=1 AND _id=7.
            case CODE_PLAYRECORD_ITEM:
                where = new StringBuilder();
                if (!TextUtils.isEmpty(selection)) {
                    where.append(selection);
                    where.append(" AND ");
                }
                where.append("_id=");
                where.append(ContentUris.parseId(uri));
                // Play records and crash logs default to _id order; the focus and download tables
                // default to add_date.
                orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
                tableName = "kugou_play_record";
                break;
            case CODE_CRASH_LOG:
                orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
                DebugLog.log("vz::KugouStatisticalProvider::query","CRASH_LOG orderBy " + orderBy + "; table " + "kg_crash_log_table");
                tableName = "kg_crash_log_table";
                break;
            case CODE_CRASH_LOG_ID:
                where = new StringBuilder();
                if (!TextUtils.isEmpty(selection)) {
                    where.append(selection);
                    where.append(" AND ");
                }
                where.append("_id=");
                where.append(ContentUris.parseId(uri));
                orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
                DebugLog.log("vz::KugouStatisticalProvider::query","CRASH_LOG_ID orderBy " + orderBy + "; table " + "kg_crash_log_table");
                tableName = "kg_crash_log_table";
                break;
            case CODE_APP_FOCUS_DIR:
                orderBy = TextUtils.isEmpty(sortOrder) ? "add_date" : sortOrder;
                tableName = "kugou_application_focus_portion";
                break;

            case CODE_APP_FOCUS_ITEM:
                where = new StringBuilder();
                if (!TextUtils.isEmpty(selection)) {
                    where.append(selection);
                    where.append(" AND ");
                }
                where.append("_id=");
                where.append(ContentUris.parseId(uri));
                orderBy = TextUtils.isEmpty(sortOrder) ? "add_date" : sortOrder;
                tableName = "kugou_application_focus_portion";
                break;
            case CODE_STATISTICAL_DOWNLOAD_PROFILE_DIR:
                orderBy = TextUtils.isEmpty(sortOrder) ? "add_date" : sortOrder;
                tableName = "kugou_statistical_download_profile";
                break;

            case CODE_STATISTICAL_DOWNLOAD_PROFILE_ITEM:
                where = new StringBuilder();
                if (!TextUtils.isEmpty(selection)) {
                    where.append(selection);
                    where.append(" AND ");
                }
                where.append("_id=");
                where.append(ContentUris.parseId(uri));
                orderBy = TextUtils.isEmpty(sortOrder) ? "add_date" : sortOrder;
                tableName = "kugou_statistical_download_profile";
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri +" matcher" + match);
        }

        // One query serves every code; the _id is written into the SQL text, so selectionArgs bind
        // only the placeholders in the caller's own selection.
        final Cursor cursor = this.databaseHelper.getReadableDatabase().query(tableName, projection,where == null ? selection : where.toString(), selectionArgs, 
                                                                                        null, null, orderBy);
        // The cursor watches the request URI, so a notifyChange on that URI or one beneath it,
        // such as a new row's item URI, marks it stale.
        cursor.setNotificationUri(this.getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        String tableName = "";
        Uri insertUri = null;
        int uriType = uriMatcher3.match(uri);
        switch (uriType) {
            // The item codes for application focus and download profile are let through and
            // treated like their directories, so the id in the URI is ignored, while playrecords/#
            // and crashlog/# are rejected.
            case CODE_PLAYRECORD_DIR:
            case CODE_APP_FOCUS_DIR:
            case CODE_APP_FOCUS_ITEM:
            case CODE_CRASH_LOG:
            case CODE_STATISTICAL_DOWNLOAD_PROFILE_DIR:
            case CODE_STATISTICAL_DOWNLOAD_PROFILE_ITEM:
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri+ " Matcher : "+uriType);
        }

        // Copied so the caller's values stay unchanged; null becomes an empty set before the
        // timestamps are added.
        ContentValues contentvalues = values != null ? new ContentValues(values) : new ContentValues();
        long now = System.currentTimeMillis();
        // Both timestamps default to the same current time in milliseconds, but values the caller
        // supplied are kept; all four tables have these columns.
        if (!contentvalues.containsKey("add_date")) {
            contentvalues.put("add_date", now);
        }

        if (!contentvalues.containsKey("modified_date")) {
            contentvalues.put("modified_date", now);
        }


        DatabaseWrapper data = this.databaseHelper.getWritableDatabase();
        long rowId = 0;
        // No default is needed here: the first switch has already thrown for any code without a
        // case below.
        switch (uriType) {
            case CODE_PLAYRECORD_DIR:
                tableName = "kugou_play_record";
                rowId = data.insert(tableName, null, contentvalues);
                if (rowId > 0L) {
                    // The returned and notified URI is the table's statisticalUri from
                    // ProviderContract with the new row id appended.
                    insertUri = ContentUris.withAppendedId(ProviderContract.PlayRecords.statisticalUri, rowId);
                    this.getContext().getContentResolver().notifyChange(insertUri, null);
                }
                break;
            case CODE_APP_FOCUS_DIR:
            case CODE_APP_FOCUS_ITEM:
                tableName = "kugou_application_focus_portion";
                rowId = data.insert(tableName, null, contentvalues);
                if (rowId > 0L) {
                    insertUri = ContentUris.withAppendedId(ProviderContract.ApplicationFocus.statisticalUri, rowId);
                    this.getContext().getContentResolver().notifyChange(insertUri, null);
                }
                break;
            case CODE_CRASH_LOG:
                tableName = "kg_crash_log_table";
                rowId = data.insert(tableName, null, contentvalues);

                // Crash log inserts also log the row id when debug logging is on, failed ones
                // included.
                if(DebugLog.enabled){
                    DebugLog.log("vz::KugouStatistic", "insert rowId " + rowId);
                }
                if (rowId > 0L) {
                    insertUri = ContentUris.withAppendedId(ProviderContract.CrashLog.statisticalUri, rowId);
                    this.getContext().getContentResolver().notifyChange(insertUri, null);
                }
                break;
            case CODE_STATISTICAL_DOWNLOAD_PROFILE_DIR:
            case CODE_STATISTICAL_DOWNLOAD_PROFILE_ITEM:
                tableName = "kugou_statistical_download_profile";
                rowId = data.insert(tableName, null, contentvalues);
                if (rowId > 0L) {
                    insertUri = ContentUris.withAppendedId(ProviderContract.StatisticalDownloadProfile.statisticalUri, rowId);
                    this.getContext().getContentResolver().notifyChange(insertUri, null);
                }
                break;
        }

        // 如果插入失败
        if (rowId <= 0L) {
            // Any non-positive row id is a failure: debug mode throws, otherwise Uri.EMPTY is
            // returned, so the result is never null.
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
        int uriType = uriMatcher3.match(uri);
        switch (uriType) {
            // Directory deletes pass the caller's selection and arguments through unchanged.
            case CODE_PLAYRECORD_DIR:
                count = db.delete("kugou_play_record",selection, selectionArgs);
                break;
            case CODE_PLAYRECORD_ITEM:
                // Item deletes put the _id test first and append the caller's selection, e.g.
                // playrecords/5 with type=2 becomes _id=5 AND type=2.
                count = db.delete("kugou_play_record", new StringBuilder().append("_id=").append(
                    ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " + selection : "").toString(), selectionArgs);
                break;
            case CODE_APP_FOCUS_DIR:
                count = db.delete("kugou_application_focus_portion", selection, selectionArgs);
                break;
            case CODE_APP_FOCUS_ITEM:
                count = db.delete("kugou_application_focus_portion", new StringBuilder().append("_id=").append(
                    ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " + selection : "").toString(), selectionArgs);
                break;
            case CODE_CRASH_LOG:
                count = db.delete("kg_crash_log_table", selection, selectionArgs);
                break;
            case CODE_CRASH_LOG_ID:
                count = db.delete("kg_crash_log_table", new StringBuilder().append("_id=").append(
                        ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " + selection : "").toString(), selectionArgs);
                break;
            case CODE_STATISTICAL_DOWNLOAD_PROFILE_DIR:
                count = db.delete("kugou_statistical_download_profile", selection, selectionArgs);
                break;
            case CODE_STATISTICAL_DOWNLOAD_PROFILE_ITEM:
                count = db.delete("kugou_statistical_download_profile", new StringBuilder().append("_id=").append(
                        ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " + selection : "").toString(), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri+ " Matcher : "+uriType);
        }

        // 通知 ContentObserver
        this.getContext().getContentResolver().notifyChange(uri, null);

        // Observers of the request URI have been notified by now, whatever the count.
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        int update = 0;
        DatabaseWrapper db = this.databaseHelper.getWritableDatabase();
        // Copy of the caller's values, or an empty set for null, so the timestamp below never
        // alters the caller's object.
        ContentValues contentvalues = values == null ? new ContentValues() : new ContentValues(values);

        long now = System.currentTimeMillis();
        // Only modified_date is refreshed on update; add_date keeps its stored value, and a
        // caller-supplied modified_date wins.
        if (!contentvalues.containsKey("modified_date")) {
            contentvalues.put("modified_date", Long.valueOf(now));
        }

        // Same code table as query and delete; item codes narrow the update to the URI's id.
        final int matcher = uriMatcher3.match(uri);
        switch (matcher) {
            case CODE_PLAYRECORD_DIR:
                update = db.update("kugou_play_record", contentvalues, selection, selectionArgs);
                break;
            case CODE_PLAYRECORD_ITEM:
                // Built the same way as in delete: _id first, then AND and the caller's selection.
                update = db.update("kugou_play_record", contentvalues, new StringBuilder().append("_id=").append(
                   ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " + selection : "").toString(), selectionArgs);
                break;
            case CODE_APP_FOCUS_DIR:
                update = db.update("kugou_application_focus_portion", contentvalues, selection, selectionArgs);
                break;
            case CODE_APP_FOCUS_ITEM:
                update = db.update("kugou_application_focus_portion", contentvalues, new StringBuilder().append("_id=").append(
                   ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " + selection : "").toString(), selectionArgs);
                break;
            case CODE_CRASH_LOG:
                update = db.update("kg_crash_log_table", contentvalues, selection, selectionArgs);
                break;
            case CODE_CRASH_LOG_ID:
                update = db.update("kg_crash_log_table", contentvalues, new StringBuilder().append("_id=").append(
                   ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " + selection : "").toString(), selectionArgs);
                break;
            case CODE_STATISTICAL_DOWNLOAD_PROFILE_DIR:
                update = db.update("kugou_statistical_download_profile", contentvalues, selection, selectionArgs);
                break;
            case CODE_STATISTICAL_DOWNLOAD_PROFILE_ITEM:
                update = db.update("kugou_statistical_download_profile", contentvalues, new StringBuilder().append("_id=").append(
                   ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " + selection : "").toString(), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }

        // Notification is sent even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return update;
    }

    /**
     * Owns the schema of kugou_music_statistical.db: onCreate builds the current four-table layout
     * and onUpgrade adds the tables older files lack.
     */
    public class DatabaseHelper extends DatabaseAccessor{

        private Context context;
        
        public DatabaseHelper(Context context) {
            super(context, databaseName, null, databaseVersion, SqlMonitor.getDefault());
            this.context = context;
        }

        @Override
        public void onCreate(DatabaseWrapper db) {

            if(DebugLog.enabled){
                DebugLog.log("vz::KugouStatisticalProvider::DatabaseHelper", "onCreate");
            }
            // 播放记录
            final String CONTENT_SQL_CREATE_PLAY_RECODR = 
                            "CREATE TABLE IF NOT EXISTS " + "kugou_play_record" + " ("
                          + "_id" + " INTEGER PRIMARY KEY,"
                          + "audioid" + " INTEGER,"
                          + "type" + " INTEGER,"
                          + "position" + " INTEGER,"
                          + "duration" + " INTEGER,"
                          + "ext1" + " TEXT,"
                          + "ext2" + " TEXT,"
                          + "ext3" + " TEXT,"
                          + "add_date" + " INTEGER,"
                          + "modified_date" + " INTEGER);";
            // Every table uses IF NOT EXISTS, so running a statement on a file that already has
            // that table leaves it untouched.
            db.execSQL(CONTENT_SQL_CREATE_PLAY_RECODR);


            // 前后台统计
            final String CONTENT_SQL_CREATE_APPLICATION_FOCUS = 
                    "CREATE TABLE IF NOT EXISTS " + "kugou_application_focus_portion" + " ("
                  + "_id" + " INTEGER PRIMARY KEY,"
                  + "_type" + " INTEGER,"
                  + "visibility" + " INTEGER,"
                  + "play_status" + " INTEGER,"
                  + "_from" + " INTEGER,"
                  + "is_next" + " INTEGER,"
                  + "elapse_time" + " BIGINT,"
                  + "add_date" + " INTEGER,"
                  + "modified_date" + " INTEGER);";
            db.execSQL(CONTENT_SQL_CREATE_APPLICATION_FOCUS);

            // 下载统计
            final String  CONTENT_SQL_CREATE_STATISTICAL_DOWNLOAD_PROFILE = 
                    "CREATE TABLE IF NOT EXISTS " + "kugou_statistical_download_profile" + " ("
                  + "_id" + " INTEGER PRIMARY KEY,"
                  + "filekey" + " TEXT,"
                  + "mediasource" + " INTEGER,"
                  + "ext1" + " TEXT,"
                  + "ext2" + " TEXT,"
                  + "ext3" + " TEXT,"
                  + "add_date" + " INTEGER,"
                  + "modified_date" + " INTEGER);";
            // Same definition as in onUpgrade case 3; the two must change together so fresh and
            // upgraded files end up with identical columns.
            db.execSQL(CONTENT_SQL_CREATE_STATISTICAL_DOWNLOAD_PROFILE);


                    // 闪退日志
                    final String CONTENT_SQL_CREATE_SETTINGS= 
                            "CREATE TABLE IF NOT EXISTS " + "kg_crash_log_table" + " ("
                                    + "_id"         + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                                    + "_exception_info" + " TEXT, "
                                    + "_class_name" + " TEXT, "
                                    + "_crash_time" + " TEXT, "
                                    + "_value1" + " TEXT, "
                                    + "_value2" + " TEXT, "
                                    + "_value3" + " TEXT, "
                                    + "_crash_type" + " INTEGER, "
                                    + "add_date" + " INTEGER,"
                                    + "modified_date" + " INTEGER, "
                                    + "_ndk_name" + " TEXT, "
                                    + "_num_try_send" + " INTEGER, "
                                    + "_status_send" + " INTEGER );";
            // Crash log ids use AUTOINCREMENT, so SQLite never reuses the id of a deleted row
            // here, unlike the other three tables, whose plain INTEGER PRIMARY KEY may reuse the
            // largest freed id.
            db.execSQL(CONTENT_SQL_CREATE_SETTINGS);



        }

        /**
         * Example: a version 1 or 2 file gets the crash log table and then, falling through, the
         * download profile table; a version 3 file gets only the latter; the play record and focus
         * tables are not created here.
         */
        @Override
        public void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion) {
                    // 无 break：旧版本依次执行后续版本的建表语句
                    switch(oldVersion){
                    case 1:
                    case 2:
                        // Must match the crash log definition in onCreate.
                        final String CONTENT_SQL_CREATE_SETTINGS= 
                                "CREATE TABLE IF NOT EXISTS " + "kg_crash_log_table" + " ("
                              + "_id"         + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                              + "_exception_info" + " TEXT, "
                              + "_class_name" + " TEXT, "
                              + "_crash_time" + " TEXT, "
                              + "_value1" + " TEXT, "
                              + "_value2" + " TEXT, "
                              + "_value3" + " TEXT, "
                              + "_crash_type" + " INTEGER, "
                              + "add_date" + " INTEGER,"
                              + "modified_date" + " INTEGER, "
                              + "_ndk_name" + " TEXT, "
                              + "_num_try_send" + " INTEGER, "
                              + "_status_send" + " INTEGER );"; 
                          db.execSQL(CONTENT_SQL_CREATE_SETTINGS);
                    case 3:
                        final String  CONTENT_SQL_CREATE_STATISTICAL_DOWNLOAD_PROFILE = 
                                "CREATE TABLE IF NOT EXISTS " + "kugou_statistical_download_profile" + " ("
                              + "_id" + " INTEGER PRIMARY KEY,"
                              + "filekey" + " TEXT,"
                              + "mediasource" + " INTEGER,"
                              + "ext1" + " TEXT,"
                              + "ext2" + " TEXT,"
                              + "ext3" + " TEXT,"
                              + "add_date" + " INTEGER,"
                              + "modified_date" + " INTEGER);";
                        db.execSQL(CONTENT_SQL_CREATE_STATISTICAL_DOWNLOAD_PROFILE);    
                    }
        }

        /**
         * Downgrades run no SQL.
         */
        @Override
        @SuppressLint("Override")
        public void onDowngrade(DatabaseWrapper db, int oldVersion, int newVersion) {
            
        }
    }

}
