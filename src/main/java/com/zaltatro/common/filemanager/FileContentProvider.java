/*
 * Routes content-provider calls for many SQLite tables through one database helper. Each of query,
 * insert, update and delete runs the URI through a shared static UriMatcher and turns the match
 * code into a table name. For item URIs, whose path ends in a number, it folds that number into
 * the WHERE clause before calling the DatabaseWrapper. Each of these four methods calls
 * ensureInitialized first, which registers the writable database with DatabaseManager once per
 * provider instance. Insert fills time columns for file and file_downloading rows, and update
 * refreshes the file table's modify time. Failures are handled per operation (query returns null,
 * insert records file-table SQLExceptions per thread for getLastError, delete logs disk and lock
 * errors, update returns -1 on constraint errors), while getType answers MIME types from the same
 * codes without touching the database.
 */
package com.zaltatro.common.filemanager;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.android.userCenter.invite.ContactFriendNotificationTable;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.database.BaseDataProvider;
import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.common.database.MvCareListContract;
import com.zaltatro.common.msgcenter.follow.FollowUserTable;
import com.zaltatro.common.msgcenter.follow.FriendContract;
import com.zaltatro.common.msgcenter.follow.KuqunInfoContract;
import com.zaltatro.common.msgcenter.follow.KuqunMemberContract;
import com.zaltatro.common.msgcenter.follow.MsgConContract;
import com.zaltatro.common.msgcenter.follow.MsgContract;
import com.zaltatro.common.msgcenter.follow.MsgExtraContract;
import com.zaltatro.common.msgcenter.follow.MsgSettingContract;
import com.zaltatro.common.userinfo.database.FriendsContract;
import com.zaltatro.common.userinfo.database.UserFollowSingerContract;
import com.zaltatro.common.userinfo.database.UserInfoRelationContract;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.DatabaseHelperV7;
import com.zaltatro.framework.database.utils.DatabaseManager;
import com.zaltatro.framework.database.KgSingerUserContract;
import com.zaltatro.framework.database.contact.ContactRegisterUserContract;
import com.zaltatro.framework.database.contact.LocalContactContract;
import com.zaltatro.framework.database.wrapper.DatabaseAccessor;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

import java.util.HashMap;

import org.sqlite.database.SQLException;
import org.sqlite.database.sqlite.SQLiteConstraintException;
import org.sqlite.database.sqlite.SQLiteDatabaseLockedException;
import org.sqlite.database.sqlite.SQLiteDiskIOException;

/**
 * Overrides BaseDataProvider's onCreate(Context), query, getType, insert, delete, update and
 * getDbWrapper. Each instance holds its own helper and init flag, while the matcher and the
 * per-thread error map are static and shared by every instance.
 */
public class FileContentProvider extends BaseDataProvider {
    /**
     * Maps a thread id to the last SQLException that thread hit while inserting into the file
     * table. It is shared by all instances and guarded by synchronizing on the map itself in
     * recordError and getLastError, since a HashMap alone is not safe for concurrent use. Entries
     * are replaced, not removed, so a thread can read back an error from an earlier insert.
     */
    private static HashMap<Long, SQLException> exceptionsByThread = new HashMap();
    /**
     * Obtained in onCreate from DatabaseHelperV7.getHelper. Query, insert, update and delete each
     * ask it for a readable or writable database on every call, and getDbWrapper hands it out.
     */
    private DatabaseAccessor helper;
    /**
     * Opened as a readable database in onCreate. Query and insert each declare a local variable of
     * the same name that hides this field inside those methods.
     */
    private DatabaseWrapper database = null;
    /**
     * Per-instance flag that ensureInitialized sets to true while holding the class-wide lock.
     */
    private boolean initialized = false;
    /**
     * Shared by every instance. NO_MATCH makes match return -1 for URIs not registered below; that
     * value reaches the default branch in getType, insert, update and delete, which throw
     * IllegalArgumentException.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Each table gets a directory code for the bare path and a code one higher for path/#,
        // where # matches a single all-digit segment. For example, the file path with a trailing
        // 42 matches code 2, and 42 becomes the row key. The switch statements below branch on
        // these codes, so a new table needs a fresh pair here and a case in every method.
        uriMatcher.addURI(FileContract.AUTHORITY, "file", 1);
        uriMatcher.addURI(FileContract.AUTHORITY, "file/#", 2);

        // Matching compares authority and path together, so these paths resolve only under the
        // authority given here; the same path under another authority does not match them.
        uriMatcher.addURI(FileContract.AUTHORITY, "file_downloading", 3);
        uriMatcher.addURI(FileContract.AUTHORITY, "file_downloading/#", 4);

        uriMatcher.addURI(FileContract.AUTHORITY, "file_holder", 5);
        uriMatcher.addURI(FileContract.AUTHORITY, "file_holder/#", 6);

        // Registered under a different contract's authority than the file tables; entries under
        // one authority do not interfere with paths under another.
        uriMatcher.addURI(FileExtInfoContract.AUTHORITY, "file_exteninfo", 7);
        uriMatcher.addURI(FileExtInfoContract.AUTHORITY, "file_exteninfo/#", 8);

        uriMatcher.addURI(PlayCountContract.AUTHORITY, "playcount", 9);
        uriMatcher.addURI(PlayCountContract.AUTHORITY, "playcount/#", 10);

        uriMatcher.addURI(MvPlayCountContract.AUTHORITY, "mvplaycount", 11);
        uriMatcher.addURI(MvPlayCountContract.AUTHORITY, "mvplaycount/#", 12);

        uriMatcher.addURI(ThirdSongsContract.AUTHORITY, "third_songs", 13);
        uriMatcher.addURI(ThirdSongsContract.AUTHORITY, "third_songs/#", 14);

        // The three message tables share DatabaseContract.AUTHORITY, as does sharelibrary further
        // down at codes 100 and 101.
        uriMatcher.addURI(DatabaseContract.AUTHORITY, "msg", 15);
        uriMatcher.addURI(DatabaseContract.AUTHORITY, "msg/#", 16);

        uriMatcher.addURI(DatabaseContract.AUTHORITY, "msg_extra", 17);
        uriMatcher.addURI(DatabaseContract.AUTHORITY, "msg_extra/#", 18);

        uriMatcher.addURI(DatabaseContract.AUTHORITY, "msg_con", 19);
        uriMatcher.addURI(DatabaseContract.AUTHORITY, "msg_con/#", 20);

        /**
         * Friends list
         * */
        uriMatcher.addURI(FriendsContract.AUTHORITY, "friends", 21);
        uriMatcher.addURI(FriendsContract.AUTHORITY, "friends/#", 22);

        /**
         * Message settings
         * */
        uriMatcher.addURI(MsgSettingContract.AUTHORITY, "msg_setting", 23);
        uriMatcher.addURI(MsgSettingContract.AUTHORITY, "msg_setting/#", 24);

        /**
         * Kuqun info
         * */
        uriMatcher.addURI(KuqunInfoContract.AUTHORITY, "kuqun_info", 27);
        uriMatcher.addURI(KuqunInfoContract.AUTHORITY, "kuqun_info/#", 28);

        /**
         * Kuqun member
         * */
        uriMatcher.addURI(KuqunMemberContract.AUTHORITY, "kuqun_member", 29);
        uriMatcher.addURI(KuqunMemberContract.AUTHORITY, "kuqun_member/#", 30);

        /**
         * User Infor Relationship
         * */
        uriMatcher.addURI(UserInfoRelationContract.AUTHORITY, "userinfo_relation", 25);
        // Codes 25 and 26 are registered after 27 to 30. Registration order does not change which
        // code a path yields, and the switches read only the code.
        uriMatcher.addURI(UserInfoRelationContract.AUTHORITY, "userinfo_relation/#", 26);

        /**
         * User follow singer
         * */
        uriMatcher.addURI(UserFollowSingerContract.AUTHORITY, "user_follow_singer", 31);
        uriMatcher.addURI(UserFollowSingerContract.AUTHORITY, "user_follow_singer/#", 32);


        /**
         * Friends List
         * */
        uriMatcher.addURI(FriendContract.AUTHORITY, "contacts_kg_friend", 33);
        // Code 35 is never registered, and no switch below has a case for it.
        uriMatcher.addURI(FriendContract.AUTHORITY, "contacts_kg_friend/#", 34);


        /**
         * Share Library
         * */
        uriMatcher.addURI(DatabaseContract.AUTHORITY, "sharelibrary", 100);
        // Codes 100 and 101 sit outside the sequential run but behave like any other pair: every
        // switch maps both of them to the sharelibrary table.
        uriMatcher.addURI(DatabaseContract.AUTHORITY, "sharelibrary/#", 101);

        /**
         * MVCareList
         * */
        uriMatcher.addURI(MvCareListContract.AUTHORITY, "mv_care_list", 36);
        uriMatcher.addURI(MvCareListContract.AUTHORITY, "mv_care_list/#", 37);

        /**
         * kgsingeruser
         * */
        uriMatcher.addURI(KgSingerUserContract.AUTHORITY, "kg_singer_user", 38);
        uriMatcher.addURI(KgSingerUserContract.AUTHORITY, "kg_singer_user/#", 39);


        // 通讯录本地数据
        uriMatcher.addURI(LocalContactContract.AUTHORITY, "kg_local_contact", 40);
        uriMatcher.addURI(LocalContactContract.AUTHORITY, "kg_local_contact/#", 41);

        // 通讯录本地数据
        uriMatcher.addURI(LocalContactContract.AUTHORITY, "kg_local_contact", 40);
        uriMatcher.addURI(LocalContactContract.AUTHORITY, "kg_local_contact/#", 41);

        // 通讯录上传data
        uriMatcher.addURI(ContactRegisterUserContract.AUTHORITY, "kg_contact_register_user", 42);
        uriMatcher.addURI(ContactRegisterUserContract.AUTHORITY, "kg_contact_register_user/#", 43);

        // 通讯录提示信息
        uriMatcher.addURI(ContactFriendNotificationTable.AUTHORITY, "contact_friend_notification_message", 44);
        uriMatcher.addURI(ContactFriendNotificationTable.AUTHORITY, "contact_friend_notification_message/#", 45);

        // 关注的用户
        uriMatcher.addURI(FollowUserTable.AUTHORITY, "kg_follow_user", 46);
        // Codes 44 to 47 are the last two pairs registered. Insert handles both codes of each of
        // these pairs in one shared branch.
        uriMatcher.addURI(FollowUserTable.AUTHORITY, "kg_follow_user/#", 47);


    }

    @Override
    public boolean onCreate(Context context) {
        // getHelper supplies the helper that all later calls use. The readable database opened
        // here is kept in the field, while each CRUD method fetches its own database from helper
        // again.
        helper = DatabaseHelperV7.getHelper(context);
        database = helper.getReadableDatabase();
        // Reports creation success by whether a helper was obtained.
        return helper != null;
    }

    /**
     * Returns a cursor over the matched table, or null when the query throws. Unlike the other
     * CRUD methods it has no default branch, so an unknown URI does not raise
     * IllegalArgumentException here.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Runs first so the writable database is registered with DatabaseManager before this call
        // opens its own handle.
        ensureInitialized();
        String tableName = null;
        // Only the table name and the WHERE clause depend on the match code; projection,
        // selectionArgs and sortOrder pass through unchanged.
        switch (uriMatcher.match(uri)) {
            case 100:
                tableName = "sharelibrary";
                break;
            case 101:
                // The sharelibrary item form puts the id clause first and joins any caller
                // selection with AND. For a URI ending in 7 with selection "name=?", the query
                // runs with "_id=7 AND name=?".
                selection = "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
                tableName = "sharelibrary";
                break;
            case 1:
                tableName = "file";
                break;
            case 2:
                // The file table is keyed by fileid, not _id, and here the id clause goes after
                // the caller's selection. Selection "state=1" with a URI ending in 5 becomes
                // "state=1 AND fileid=5", and a null or empty selection becomes just "fileid=5".
                if (TextUtils.isEmpty(selection))
                    selection = "fileid=" + ContentUris.parseId(uri);
                else
                    selection = selection + " AND fileid=" + ContentUris.parseId(uri);
                tableName = "file";
                break;
            case 3:
                tableName = "file_downloading";
                break;
            case 4:
                // The item codes from here down to 43 follow the same selection-then-id pattern,
                // but on the _id column.
                if (TextUtils.isEmpty(selection))
                    selection = "_id=" + ContentUris.parseId(uri);
                else
                    selection = selection + " AND _id=" + ContentUris.parseId(uri);
                tableName = "file_downloading";
                break;
            case 9:
                tableName = "playcount";
                break;
            case 10:
                if (TextUtils.isEmpty(selection))
                    selection = "_id=" + ContentUris.parseId(uri);
                else
                    selection = selection + " AND _id=" + ContentUris.parseId(uri);
                tableName = "playcount";
                break;
            case 11:
                tableName = "mvplaycount";
                break;
            case 12:
                if (TextUtils.isEmpty(selection))
                    selection = "_id=" + ContentUris.parseId(uri);
                else
                    selection = selection + " AND _id=" + ContentUris.parseId(uri);
                tableName = "mvplaycount";
                break;
            case 5:
                tableName = "file_holder";
                break;
            case 6:
                if (TextUtils.isEmpty(selection))
                    selection = "_id=" + ContentUris.parseId(uri);
                else
                    selection = selection + " AND _id=" + ContentUris.parseId(uri);
                tableName = "file_holder";
                break;
            case 7:
                tableName = "file_exteninfo";
                break;
            case 8:
                if (TextUtils.isEmpty(selection))
                    selection = "_id=" + ContentUris.parseId(uri);
                else
                    selection = selection + " AND _id=" + ContentUris.parseId(uri);
                tableName = "file_exteninfo";
                break;
            case 13:
                tableName = "third_songs";
                break;
            case 14:
                if (TextUtils.isEmpty(selection))
                    selection = "_id=" + ContentUris.parseId(uri);
                else
                    selection = selection + " AND _id=" + ContentUris.parseId(uri);
                tableName = "third_songs";
                break;
            case 15:
                tableName = "msg";
                break;
            case 16:
                if (TextUtils.isEmpty(selection))
                    selection = "_id=" + ContentUris.parseId(uri);
                else
                    selection = selection + " AND _id=" + ContentUris.parseId(uri);
                tableName = "msg";
                break;
            case 17:
                tableName = "msg_extra";
                break;
            case 18:
                if (TextUtils.isEmpty(selection))
                    selection = "_id=" + ContentUris.parseId(uri);
                else
                    selection = selection + " AND _id=" + ContentUris.parseId(uri);
                tableName = "msg_extra";
                break;
            case 19:
                tableName = "msg_con";
                break;
            case 20:
                if (TextUtils.isEmpty(selection))
                    selection = "_id=" + ContentUris.parseId(uri);
                else
                    selection = selection + " AND _id=" + ContentUris.parseId(uri);
                tableName = "msg_con";
                break;
            case 21:
                tableName = "friends";
                break;
            case 22:
                if (TextUtils.isEmpty(selection))
                    selection = "_id=" + ContentUris.parseId(uri);
                else
                    selection = selection + " AND _id=" + ContentUris.parseId(uri);
                tableName = "friends";
                break;
            case 23:
                tableName = "msg_setting";
                break;
            case 24:
                if (TextUtils.isEmpty(selection))
                    selection = "_id=" + ContentUris.parseId(uri);
                else
                    selection = selection + " AND _id=" + ContentUris.parseId(uri);
                tableName = "msg_setting";
                break;
            case 25:
                tableName = "userinfo_relation";
                break;
            case 26:
                if (TextUtils.isEmpty(selection))
                    selection = "_id=" + ContentUris.parseId(uri);
                else
                    selection = selection + " AND _id=" + ContentUris.parseId(uri);
                tableName = "userinfo_relation";
                break;
            case 27:
                tableName = "kuqun_info";
                break;
            case 28:
                if (TextUtils.isEmpty(selection))
                    selection = "_id=" + ContentUris.parseId(uri);
                else
                    selection = selection + " AND _id=" + ContentUris.parseId(uri);
                tableName = "kuqun_info";
                break;
            case 29:
                tableName = "kuqun_member";
                break;
            case 30:
                if (TextUtils.isEmpty(selection))
                    selection = "_id=" + ContentUris.parseId(uri);
                else
                    selection = selection + " AND _id=" + ContentUris.parseId(uri);
                tableName = "kuqun_member";
                break;
            case 31:
                tableName = "user_follow_singer";
                break;
            case 32:
                if (TextUtils.isEmpty(selection))
                    selection = "_id=" + ContentUris.parseId(uri);
                else
                    selection = selection + " AND _id=" + ContentUris.parseId(uri);
                tableName = "user_follow_singer";

                break;
            case 33:
                tableName = "contacts_kg_friend";
                break;
            case 34:
                if (TextUtils.isEmpty(selection))
                    selection = "_id=" + ContentUris.parseId(uri);
                else
                    selection = selection + " AND _id=" + ContentUris.parseId(uri);
                tableName = "contacts_kg_friend";
                break;
            case 36:
                tableName = "mv_care_list";
                break;
            case 37:
                if (TextUtils.isEmpty(selection))
                    selection = "_id=" + ContentUris.parseId(uri);
                else
                    selection = selection + " AND _id=" + ContentUris.parseId(uri);
                tableName = "mv_care_list";
                break;
            case 38:
                tableName = "kg_singer_user";
                break;
            case 39:
                if (TextUtils.isEmpty(selection))
                    selection = "_id=" + ContentUris.parseId(uri);
                else
                    selection = selection + " AND _id=" + ContentUris.parseId(uri);
                tableName = "kg_singer_user";
                break;
            case 40:
                tableName = "kg_local_contact";
                break;
            case 41:
                if (TextUtils.isEmpty(selection))
                    selection = "_id=" + ContentUris.parseId(uri);
                else
                    selection = selection + " AND _id=" + ContentUris.parseId(uri);
                tableName = "kg_local_contact";
                break;
            case 42:
                tableName = "kg_contact_register_user";
                break;
            case 43:
                if (TextUtils.isEmpty(selection))
                    selection = "_id=" + ContentUris.parseId(uri);
                else
                    selection = selection + " AND _id=" + ContentUris.parseId(uri);
                tableName = "kg_contact_register_user";
                break;
            case 44:
                tableName = "contact_friend_notification_message";
                break;
            case 45:
                // The last two item codes use the id-first form, as sharelibrary does, giving
                // "_id=N AND selection" rather than "selection AND _id=N".
                selection = "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
                tableName = "contact_friend_notification_message";
                break;
            case 46:
                tableName = "kg_follow_user";
                break;
            case 47:
                selection = "_id=" + ContentUris.parseId(uri) + (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
                tableName = "kg_follow_user";

                break;
        }

        // If no case matched, tableName is still null when the query runs. Any exception the
        // wrapper throws, for that or for a malformed selection, is caught below.
        Cursor cursor = null;
        // A fresh readable database is fetched from helper on each call; this local hides the
        // field of the same name.
        DatabaseWrapper database = helper.getReadableDatabase();
        try {
            // GROUP BY and HAVING are always passed as null, so callers can only filter, project
            // and sort.
            cursor = database.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
        } catch (Exception e) {
            // a failed query yields a null cursor
        }
        // A null result means the query threw, so callers must check for null before using the
        // cursor.
        return cursor;
    }

    /**
     * Maps each match code to a MIME type. The bare path gets the vnd.android.cursor.dir prefix
     * and the path/# form gets vnd.android.cursor.item, each followed by the table name. It
     * neither calls ensureInitialized nor opens the database.
     */
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 100:
                return "vnd.android.cursor.dir/sharelibrary";
            case 101:
                return "vnd.android.cursor.item/sharelibrary";
            case 1:
                return "vnd.android.cursor.dir/file";
            case 2:
                return "vnd.android.cursor.item/file";
            case 3:
                return "vnd.android.cursor.dir/file_downloading";
            case 4:
                return "vnd.android.cursor.item/file_downloading";
            case 5:
                return "vnd.android.cursor.dir/file_holder";
            case 6:
                return "vnd.android.cursor.item/file_holder";
            case 7:
                return "vnd.android.cursor.dir/file_exteninfo";
            case 8:
                return "vnd.android.cursor.item/file_exteninfo";
            case 9:
                return "vnd.android.cursor.dir/playcount";
            case 10:
                return "vnd.android.cursor.item/playcount";
            case 11:
                return "vnd.android.cursor.dir/mvplaycount";
            case 12:
                return "vnd.android.cursor.item/mvplaycount";
            case 13:
                return "vnd.android.cursor.dir/third_songs";
            case 14:
                return "vnd.android.cursor.item/third_songs";
            case 15:
                return "vnd.android.cursor.dir/msg";
            case 16:
                return "vnd.android.cursor.item/msg";
            case 17:
                return "vnd.android.cursor.dir/msg_extra";
            case 18:
                return "vnd.android.cursor.item/msg_extra";
            case 19:
                return "vnd.android.cursor.dir/msg_con";
            case 20:
                return "vnd.android.cursor.item/msg_con";
            case 21:
                return "vnd.android.cursor.dir/friends";
            case 22:
                return "vnd.android.cursor.item/friends";
            case 23:
                return "vnd.android.cursor.dir/msg_setting";
            case 24:
                return "vnd.android.cursor.item/msg_setting";
            case 25:
                return "vnd.android.cursor.dir/userinfo_relation";
            case 26:
                return "vnd.android.cursor.item/userinfo_relation";
            case 27:
                return "vnd.android.cursor.dir/kuqun_info";
            case 28:
                return "vnd.android.cursor.item/kuqun_info";
            case 29:
                return "vnd.android.cursor.dir/kuqun_member";
            case 30:
                return "vnd.android.cursor.item/kuqun_member";
            case 31:
                return "vnd.android.cursor.dir/user_follow_singer";
            case 32:
                return "vnd.android.cursor.item/user_follow_singer";
            case 33:
                return "vnd.android.cursor.dir/contacts_kg_friend";
            case 34:
                return "vnd.android.cursor.item/contacts_kg_friend";
            case 36:
                return "vnd.android.cursor.dir/mv_care_list";
            case 37:
                return "vnd.android.cursor.item/mv_care_list";
            case 38:
                return "vnd.android.cursor.dir/kg_singer_user";
            case 39:
                return "vnd.android.cursor.item/kg_singer_user";
            case 40:
                return "vnd.android.cursor.dir/kg_local_contact";
            case 41:
                return "vnd.android.cursor.item/kg_local_contact";
            case 42:
                return "vnd.android.cursor.dir/kg_contact_register_user";
            case 43:
                return "vnd.android.cursor.item/kg_contact_register_user";
            case 44:
                return "vnd.android.cursor.dir/contact_friend_notification_message";
            case 45:
                return "vnd.android.cursor.item/contact_friend_notification_message";
            case 46:
                return "vnd.android.cursor.dir/kg_follow_user";
            case 47:
                return "vnd.android.cursor.item/kg_follow_user";
            default:
                // Unlike query, an unmatched URI here throws instead of producing a null result.
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
    }

    /**
     * Inserts one row and returns the contract's URI with the new row id appended. That id is -1
     * when the insert throws an SQLException.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ensureInitialized();
        String tableName = null;
        // Base of the returned URI. It is the contract's directory URI, not the incoming one, so
        // an item URI passed in does not come back unchanged.
        Uri rsetUri = null;
        // Both codes of each pair insert into the same table. The number in an item URI is
        // ignored, and the new row's id comes from the database.
        switch (uriMatcher.match(uri)) {
            case 100:
            case 101:
                tableName = "sharelibrary";
                rsetUri = ShareLibraryContract.contentUri;
                break;
            case 1:
                tableName = "file";
                rsetUri = FileContract.contentUri;
                // For file rows, both timestamps default to the current time in milliseconds when
                // absent, and a value the caller supplied is kept. The keys are put into the
                // caller's own ContentValues, so values must be non-null here because containsKey
                // is called on it. Each put reads the clock separately, so the two defaults can
                // differ slightly.
                if (!values.containsKey("addedtime")) {
                    values.put("addedtime", System.currentTimeMillis());
                }
                if (!values.containsKey("lastmotifytime")) {
                    values.put("lastmotifytime", System.currentTimeMillis());
                }
                break;
            case 2:
                tableName = "file";
                rsetUri = FileContract.contentUri;
                if (!values.containsKey("addedtime")) {
                    values.put("addedtime", System.currentTimeMillis());
                }
                if (!values.containsKey("lastmotifytime")) {
                    values.put("lastmotifytime", System.currentTimeMillis());
                }
                break;
            case 3:
                tableName = "file_downloading";
                rsetUri = FileDownloadingContract.contentUri;
                // file_downloading uses a column named addtime and gets only this one default;
                // update never sets it.
                if (!values.containsKey("addtime")) {
                    values.put("addtime", System.currentTimeMillis());
                }
                break;
            case 4:
                tableName = "file_downloading";
                rsetUri = FileDownloadingContract.contentUri;
                if (!values.containsKey("addtime")) {
                    values.put("addtime", System.currentTimeMillis());
                }
                break;
            case 5:
                tableName = "file_holder";
                rsetUri = FileHolderContract.contentUri;
                break;
            case 6:
                tableName = "file_holder";
                rsetUri = FileHolderContract.contentUri;
                break;
            case 7:
                tableName = "file_exteninfo";
                rsetUri = FileExtInfoContract.contentUri;
                break;
            case 8:
                tableName = "file_exteninfo";
                rsetUri = FileExtInfoContract.contentUri;
                break;
            case 9:
                tableName = "playcount";
                rsetUri = PlayCountContract.contentUri;
                break;
            case 10:
                tableName = "playcount";
                rsetUri = PlayCountContract.contentUri;
                break;
            case 11:
                tableName = "mvplaycount";
                rsetUri = MvPlayCountContract.contentUri;
                break;
            case 12:
                tableName = "mvplaycount";
                rsetUri = MvPlayCountContract.contentUri;
                break;
            case 13:
                tableName = "third_songs";
                rsetUri = ThirdSongsContract.contentUri;
                break;
            case 14:
                tableName = "third_songs";
                rsetUri = ThirdSongsContract.contentUri;
                break;
            case 15:
                tableName = "msg";
                // The message, setting, kuqun and contact-friend tables build the result on their
                // contracts' contentUriDir. Friends, userinfo_relation and user_follow_singer use
                // their own named URIs instead.
                rsetUri = MsgContract.contentUriDir;
                break;
            case 16:
                tableName = "msg";
                rsetUri = MsgContract.contentUriDir;
                break;
            case 17:
                tableName = "msg_extra";
                rsetUri = MsgExtraContract.contentUriDir;
                break;
            case 18:
                tableName = "msg_extra";
                rsetUri = MsgExtraContract.contentUriDir;
                break;
            case 19:
                tableName = "msg_con";
                rsetUri = MsgConContract.contentUriDir;
                break;
            case 20:
                tableName = "msg_con";
                rsetUri = MsgConContract.contentUriDir;
                break;
            case 21:
                tableName = "friends";
                rsetUri = FriendsContract.friendsNameUri;
                break;
            case 22:
                tableName = "friends";
                rsetUri = FriendsContract.friendsNameUri;
                break;
            case 23:
                tableName = "msg_setting";
                rsetUri = MsgSettingContract.contentUriDir;
                break;
            case 24:
                tableName = "msg_setting";
                rsetUri = MsgSettingContract.contentUriDir;
                break;
            case 25:
                tableName = "userinfo_relation";
                rsetUri = UserInfoRelationContract.userinfoRelationNameUri;
                break;
            case 26:
                tableName = "userinfo_relation";
                rsetUri = UserInfoRelationContract.userinfoRelationNameUri;
                break;
            case 27:
                tableName = "kuqun_info";
                rsetUri = KuqunInfoContract.contentUriDir;
                break;
            case 28:
                tableName = "kuqun_info";
                rsetUri = KuqunInfoContract.contentUriDir;
                break;
            case 29:
                tableName = "kuqun_member";
                rsetUri = KuqunMemberContract.contentUriDir;
                break;
            case 30:
                tableName = "kuqun_member";
                rsetUri = KuqunMemberContract.contentUriDir;
                break;
            case 31:
                tableName = "user_follow_singer";
                rsetUri = UserFollowSingerContract.userFollowSingerNameUri;

                break;
            case 32:
                tableName = "user_follow_singer";
                rsetUri = UserFollowSingerContract.userFollowSingerNameUri;
                break;
            case 33:
                tableName = "contacts_kg_friend";
                rsetUri = FriendContract.contentUriDir;

                break;
            case 34:
                tableName = "contacts_kg_friend";
                rsetUri = FriendContract.contentUriDir;
                break;
            case 36:
                tableName = "mv_care_list";
                rsetUri = MvCareListContract.contentUri;
                break;
            case 37:
                tableName = "mv_care_list";
                rsetUri = MvCareListContract.contentUri;
                break;
            case 38:
                tableName = "kg_singer_user";
                rsetUri = KgSingerUserContract.contentUri;
                break;
            case 39:
                tableName = "kg_singer_user";
                rsetUri = KgSingerUserContract.contentUri;
                break;
            case 40:
                tableName = "kg_local_contact";
                rsetUri = LocalContactContract.contentUri;
                break;
            case 41:
                tableName = "kg_local_contact";
                rsetUri = LocalContactContract.contentUri;
                break;
            case 42:
                tableName = "kg_contact_register_user";
                rsetUri = ContactRegisterUserContract.contentUri;
                break;
            case 43:
                tableName = "kg_contact_register_user";
                rsetUri = ContactRegisterUserContract.contentUri;
                break;
            // Here the dir and item codes share one branch, which gives the same table and base
            // URI as the paired separate cases above.
            case 44:
            case 45:
                tableName = "contact_friend_notification_message";
                rsetUri = ContactFriendNotificationTable.contentUri;
                break;
            case 46:
            case 47:
                tableName = "kg_follow_user";
                rsetUri = FollowUserTable.contentUri;
                break;
            default:
                // Unmatched URIs throw before any database access.
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
        // Stays -1 if the insert throws, so the returned URI then ends in -1. For example, a
        // failed file insert returns FileContract.contentUri with -1 appended, and the same thread
        // can call getLastError for the cause.
        long rowIndex = -1;
        // Writes go through a writable database fetched from helper on each call.
        DatabaseWrapper database = helper.getWritableDatabase();
        try {
            rowIndex = database.insert(tableName, null, values);
        } catch (SQLException e) {
            // Only failures on the file table are recorded; an SQLException from any other table
            // is dropped and shows only as the -1 id. Exceptions that are not SQLException reach
            // the caller.
            if ("file".equals(tableName)) {
                recordError(e);
            }
        }
        return ContentUris.withAppendedId(rsetUri, rowIndex);
    }

    /**
     * Returns the number of rows the wrapper reports deleted, or 0 when a disk I/O or
     * locked-database error is caught.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ensureInitialized();
        // Returned unchanged when a caught exception interrupts the delete, so 0 means either that
        // no row matched or that a disk or lock error occurred.
        int num = 0;
        String tableName = null;
        // Directory codes pass the caller's selection through unchanged; only item codes narrow
        // it.
        switch (uriMatcher.match(uri)) {
            case 100:
                tableName = "sharelibrary";
                break;
            case 101:
                // Item codes in delete all put the id clause first. A URI ending in 3 with
                // selection "type=?" deletes where "_id=3 AND type=?", and a null or empty
                // selection leaves just "_id=3".
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                tableName = "sharelibrary";
                break;
            case 1:
                tableName = "file";
                break;
            case 2:
                // The file table matches its item id against fileid, as query does.
                selection = "fileid=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                tableName = "file";
                break;
            case 3:
                tableName = "file_downloading";
                break;
            case 4:
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                tableName = "file_downloading";
                break;
            case 5:
                tableName = "file_holder";
                break;
            case 6:
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                tableName = "file_holder";
                break;
            case 7:
                tableName = "file_exteninfo";
                break;
            case 8:
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                tableName = "file_exteninfo";
                break;

            case 9:
                tableName = "playcount";
                break;
            case 10:
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                tableName = "playcount";
                break;
            case 11:
                tableName = "mvplaycount";
                break;
            case 12:
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                tableName = "mvplaycount";
                break;

            case 13:
                tableName = "third_songs";
                break;
            case 14:
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                tableName = "third_songs";
                break;


            case 15:
                tableName = "msg";
                break;
            case 16:
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                tableName = "msg";
                break;
            case 17:
                tableName = "msg_extra";
                break;
            case 18:
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                tableName = "msg_extra";
                break;

            case 19:
                tableName = "msg_con";
                break;
            case 20:
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                tableName = "msg_con";
                break;
            case 21:
                tableName = "friends";
                break;
            case 22:
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                tableName = "friends";
                break;
            case 23:
                tableName = "msg_setting";
                break;
            case 24:
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                tableName = "msg_setting";
                break;
            case 25:
                tableName = "userinfo_relation";
                break;
            case 26:
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                tableName = "userinfo_relation";
                break;
            case 27:
                tableName = "kuqun_info";
                break;
            case 28:
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                tableName = "kuqun_info";
                break;
            case 29:
                tableName = "kuqun_member";
                break;
            case 30:
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                tableName = "kuqun_member";
                break;
            case 31:
                tableName = "user_follow_singer";
                break;
            case 32:
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                tableName = "user_follow_singer";

                break;
            case 33:
                tableName = "contacts_kg_friend";
                break;
            case 34:
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                tableName = "contacts_kg_friend";

                break;
            case 36:
                tableName = "mv_care_list";
                break;
            case 37:
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                tableName = "mv_care_list";
                break;
            case 38:
                tableName = "kg_singer_user";
                break;
            case 39:
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                tableName = "kg_singer_user";
                break;
            case 40:
                tableName = "kg_local_contact";
                break;
            case 41:
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                tableName = "kg_local_contact";
                break;
            case 42:
                tableName = "kg_contact_register_user";
                break;
            case 43:
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                tableName = "kg_contact_register_user";
                break;
            case 44:
                tableName = "contact_friend_notification_message";
                break;
            case 45:
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                tableName = "contact_friend_notification_message";
                break;
            case 46:
                tableName = "kg_follow_user";
                break;
            case 47:
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                tableName = "kg_follow_user";
                break;

            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
        DatabaseWrapper dwrapper = helper.getWritableDatabase();
        try {
            // Only disk I/O and locked-database errors are caught and logged. Constraint and other
            // SQLite errors propagate to the caller.
            num = dwrapper.delete(tableName, selection, selectionArgs);
        } catch (SQLiteDiskIOException e) {
            DebugLog.e(e);
        } catch (SQLiteDatabaseLockedException e) {
            DebugLog.e(e);
        }
        return num;
    }

    @Override
    public DatabaseAccessor getDbWrapper() {
        return helper;
    }

    /**
     * Returns the updated row count, or -1 when a constraint is violated. Unmatched URIs throw
     * IllegalArgumentException.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ensureInitialized();
        String tableName = null;
        switch (uriMatcher.match(uri)) {
            case 100:
                tableName = "sharelibrary";
                break;
            case 101:
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                tableName = "sharelibrary";
                break;
            case 1:
                tableName = "file";
                // Every update of file rows stamps lastmotifytime with the current time in
                // milliseconds unless the caller set it, whether or not any row matches; addedtime
                // is left alone. The key is added to the caller's ContentValues.
                if (!values.containsKey("lastmotifytime")) {
                    values.put("lastmotifytime", System.currentTimeMillis());
                }
                break;
            case 2:
                tableName = "file";
                if (!values.containsKey("lastmotifytime")) {
                    values.put("lastmotifytime", System.currentTimeMillis());
                }
                // As in delete, fileid is the key for file item URIs, placed before the caller's
                // selection.
                selection = "fileid=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                break;
            case 3:
                tableName = "file_downloading";
                break;
            case 4:
                tableName = "file_downloading";
                // Other item codes use _id first. A URI ending in 9 with selection "status=?"
                // updates where "_id=9 AND status=?".
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                break;
            case 5:
                tableName = "file_holder";
                break;
            case 6:
                tableName = "file_holder";
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                break;
            case 7:
                tableName = "file_exteninfo";
                break;
            case 8:
                tableName = "file_exteninfo";
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                break;
            case 9:
                tableName = "playcount";
                break;
            case 10:
                tableName = "playcount";
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                break;
            case 11:
                tableName = "mvplaycount";
                break;
            case 12:
                tableName = "mvplaycount";
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                break;
            case 13:
                tableName = "third_songs";
                break;
            case 14:
                tableName = "third_songs";
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                break;
            case 15:
                tableName = "msg";
                break;
            case 16:
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                tableName = "msg";
                break;
            case 17:
                tableName = "msg_extra";
                break;
            case 18:
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                tableName = "msg_extra";
                break;

            case 19:
                tableName = "msg_con";
                break;
            case 20:
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                tableName = "msg_con";
                break;
            case 21:
                tableName = "friends";
                break;
            case 22:
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                tableName = "friends";
                break;
            case 23:
                tableName = "msg_setting";
                break;
            case 24:
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                tableName = "msg_setting";
                break;
            case 25:
                tableName = "userinfo_relation";
                break;
            case 26:
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                tableName = "userinfo_relation";
                break;
            case 27:
                tableName = "kuqun_info";
                break;
            case 28:
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                tableName = "kuqun_info";
                break;
            case 29:
                tableName = "kuqun_member";
                break;
            case 30:
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                tableName = "kuqun_member";
                break;
            case 31:
                tableName = "user_follow_singer";
                break;
            case 32:
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                tableName = "user_follow_singer";

                break;
            case 33:
                tableName = "contacts_kg_friend";
                break;
            case 34:
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                tableName = "contacts_kg_friend";

                break;
            case 36:
                tableName = "mv_care_list";
                break;
            case 37:
                tableName = "mv_care_list";
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                break;
            case 38:
                tableName = "kg_singer_user";
                break;
            case 39:
                tableName = "kg_singer_user";
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                break;
            case 40:
                tableName = "kg_local_contact";
                break;
            case 41:
                tableName = "kg_local_contact";
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                break;
            case 42:
                tableName = "kg_contact_register_user";
                break;
            case 43:
                tableName = "kg_contact_register_user";
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                break;
            case 44:
                tableName = "contact_friend_notification_message";
                break;
            case 45:
                tableName = "contact_friend_notification_message";
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                break;
            case 46:
                tableName = "kg_follow_user";
                break;
            case 47:
                tableName = "kg_follow_user";
                selection = "_id=" + ContentUris.parseId(uri) + (!TextUtils.isEmpty(selection) ? " AND " + selection : "");
                break;

            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
        // A writable database is fetched from helper on each call, as in insert and delete.
        DatabaseWrapper dwrapper = helper.getWritableDatabase();
        int rowDoneCount = 0;
        try {
            // A constraint violation becomes -1 so callers can tell it apart from 0, which means
            // no row matched. Disk, lock and other errors are not caught here and reach the
            // caller.
            rowDoneCount = dwrapper.update(tableName, values, selection, selectionArgs);
        } catch (SQLiteConstraintException e) {
            rowDoneCount = -1;
        }
        return rowDoneCount;
    }

    /**
     * Keeps one error per thread; a later failure on the same thread replaces the earlier one.
     */
    private static void recordError(SQLException error) {
        synchronized (exceptionsByThread) {
            exceptionsByThread.put(Thread.currentThread().getId(), error);
        }
    }

    /**
     * Returns the latest file-table insert error of the calling thread, or null if that thread
     * never recorded one. A later successful insert does not clear the entry, so check the
     * returned row id for -1 before relying on this. Java may reuse a thread id after the thread
     * ends.
     */
    public static SQLException getLastError() {
        synchronized (exceptionsByThread) {
            return exceptionsByThread.get(Thread.currentThread().getId());
        }
    }

    /**
     * Called first in query, insert, update and delete. The lock is the class object, shared by
     * all instances, while the flag belongs to this instance, so each instance registers once and
     * registrations from different instances never run at the same time.
     */
    public void ensureInitialized() {
        synchronized (FileContentProvider.class) {
            if (!initialized) {
                // Set before the registration runs, so if the lines below throw, the flag stays
                // true and no later call retries.
                initialized = true;
                // Uses the application context from KGCommonApplication rather than the one passed
                // to onCreate, and opens a writable database through the same getHelper factory.
                Context context = KGCommonApplication.getContext();
                final DatabaseWrapper db = DatabaseHelperV7.getHelper(context).getWritableDatabase();
                DatabaseManager.getInstance().registerDatabase(db);
            }
        }
    }
}
