/*
 * Supplies the single helper for the app's main database file. getHelper builds one instance per
 * process, which opens the file with write-ahead logging and registers itself with
 * DatabaseManager. The base class drives the overrides: onDbCreate builds the full schema and
 * seeds three default playlists on a fresh file, and onRegisterOperation lists the versioned
 * migrations for older files. When the base class throws while opening a database, the two getters
 * open the file directly by path and cache that handle in a field guarded by the instance lock.
 * onRestore implements the backup RestoreCallback: it runs a write on the songs table and then
 * empties five chat and contact tables.
 */
package com.zaltatro.framework.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.zaltatro.android.userCenter.invite.ContactFriendNotificationTable;
import com.zaltatro.common.R;
import com.zaltatro.common.filemanager.FileContract;
import com.zaltatro.common.filemanager.FileManagerDBHelper;
import com.zaltatro.common.filemanager.MvPlayCountContract;
import com.zaltatro.common.msgcenter.follow.FollowUserTable;
import com.zaltatro.common.msgcenter.follow.FriendContract;
import com.zaltatro.common.msgcenter.follow.KuqunMemberContract;
import com.zaltatro.common.msgcenter.follow.MsgContract;
import com.zaltatro.common.msgcenter.follow.MsgSettingContract;
import com.zaltatro.common.userinfo.database.UserFollowSingerContract;
import com.zaltatro.common.userinfo.database.UserInfoRelationContract;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.adshow.AdShowLogTable;
import com.zaltatro.framework.database.authorid.AuthorIdContract;
import com.zaltatro.framework.database.musiccloud.MusicCloudTable;
import com.zaltatro.framework.database.extension.TableUpgrades223;
import com.zaltatro.framework.database.legacy.TableUpgrades54;
import com.zaltatro.framework.database.program2.LocalAudioProgramTable;
import com.zaltatro.framework.database.program2.ProgramFeeStatusTable;
import com.zaltatro.framework.database.longaudio.TableUpgrades144;
import com.zaltatro.framework.database.longaudio.TableUpgrades145;
import com.zaltatro.framework.database.lyricscore.LyricScoreTable;
import com.zaltatro.framework.database.match.IntelligentMatchTable;
import com.zaltatro.framework.database.media.TableUpgrades153;
import com.zaltatro.framework.database.program.AIReadRecordTable;
import com.zaltatro.framework.database.program.AudiobookListenTable;
import com.zaltatro.framework.database.program.ProgramFollowTable;
import com.zaltatro.framework.database.program.ProgramInfoTable;
import com.zaltatro.framework.database.program.ProgramRecStatisTable;
import com.zaltatro.framework.database.program.ProgramTagsTable;
import com.zaltatro.framework.database.radio.RadioRecentPlayTable;
import com.zaltatro.framework.database.backup.BackupHelper;
import com.zaltatro.framework.database.singer.FollowTaskSingerTable;
import com.zaltatro.framework.database.singer.SingerInfoTable;
import com.zaltatro.framework.database.upgrade.operation.ExtraUpgradeToVersion77;
import com.zaltatro.framework.database.upgrade.migration.TableMigration;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion1;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion100;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion105;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion106;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion11;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion123;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion125;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion126;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion13;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion15;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion16;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion17;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion176;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion178;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion18;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion180;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion189;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion19;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion190;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion2;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion26;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion28;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion3;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion30;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion36;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion38;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion4;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion41;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion45;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion48;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion49;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion5;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion51;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion53;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion58;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion60;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion66;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion7;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion75;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion76;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion77;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion78;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion79;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion8;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion80;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion82;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion84;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion86;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion89;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion9;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion91;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion95;
import com.zaltatro.framework.database.utils.DatabaseManager;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;
import com.zaltatro.framework.database.zhconvert.ZhConvertContract;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion155;
import com.zaltatro.framework.database.upgrade.operation.UpgradeToVersion112;
import com.zaltatro.framework.setting.core.MiniAppStackManager;
import com.zaltatro.framework.tasksys.limittime.LimitTimeTaskColumns;
import com.zaltatro.framework.tasksys.limittime.TaskMetricsTable;

import java.util.ArrayList;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Combines the versioned-helper base with the restore callback, so a single object owns schema
 * creation, migration, opening and post-restore cleanup for this one database file.
 */
public class DatabaseHelperV7 extends KGDatabaseHelperV7Base implements BackupHelper.RestoreCallback {
    /**
     * The static field only ever holds an instance built from the application context, because the
     * constructor unwraps it, so the reference does not pin an Activity or Service.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile DatabaseHelperV7 sInstance;
    /**
     * Fallback writable handle, filled only when the base class fails to open one. It stays null
     * until the first failure and is read and written only inside synchronized (this).
     */
    private DatabaseWrapper writableDb = null;
    /**
     * Fallback readable handle with the same lifecycle as writableDb. It is kept separately
     * because the readable path opens with a different flag value.
     */
    private DatabaseWrapper readableDb = null;
    /**
     * Application context, used to resolve the database path in both fallbacks and to load the
     * localized default playlist names in onDbCreate.
     */
    private Context mContext;

    /**
     * Private so that getHelper is the only way to build an instance; that is what keeps the
     * constructor's side effects to one run per process.
     */
    private DatabaseHelperV7(Context context, int version) {
        // The file name literal is repeated in the registration below and in both fallback paths.
        // Renaming the file means changing all four places, or a fallback would silently open a
        // different file.
        super(context.getApplicationContext(), "kugou_music_phone_v7.db", null, version);
        this.mContext = context.getApplicationContext();
        // Write-ahead logging is requested before anything opens the database, so the first open
        // already uses that journal mode.
        setWriteAheadLoggingEnabled(true);
        // Runs once per process because the constructor runs once per process; it only switches a
        // flag on MiniAppStackManager.
        enableDbSetting();
        // Passes this helper itself, together with the same file name literal, to DatabaseManager.
        // The meaning of the boolean and integer arguments lies with DatabaseManager.
        DatabaseManager.getInstance().register(context, "kugou_music_phone_v7.db", true, 1, this);
    }

    /**
     * Double-checked locking on the class object. The first caller pays for construction under the
     * lock, and later callers return without locking.
     */
    public static DatabaseHelperV7 getHelper(Context context) {
        // Copies the volatile field into a local so that the fast path performs one volatile read
        // and returns exactly the value it checked.
        DatabaseHelperV7 localDatabaseHelper = sInstance;
        if (localDatabaseHelper == null) {
            synchronized (DatabaseHelperV7.class) {
                // Read again under the lock because another thread may have finished construction
                // between the unlocked check and acquiring the monitor; without this, two helpers
                // could be built.
                localDatabaseHelper = sInstance;
                if (localDatabaseHelper == null) {
                    // Only the first caller's context matters; contexts passed on later calls are
                    // ignored. A null context throws NullPointerException inside the constructor
                    // when getApplicationContext is called on it.
                    localDatabaseHelper = new DatabaseHelperV7(context, 200816304);
                    // Publishing through the volatile field after construction completes
                    // guarantees that other threads see a fully initialized helper.
                    sInstance = localDatabaseHelper;
                }
            }
        }
        // Never null on return; construction either succeeds or throws out of this method.
        return localDatabaseHelper;
    }

    /**
     * 获取可写数据库，失败时按数据库路径重新打开
     *
     * @return 返回可写的DatabaseWrapper
     */
    @Override
    public DatabaseWrapper getWritableDatabase() {
        // The normal path lets the base class open, create or migrate the database. Only Exception
        // subclasses fall through to the direct-open fallback; Errors still propagate to the
        // caller.
        try {
            return super.getWritableDatabase();
        } catch (Exception e) { // 此处先捕获Exception
            // The failure is printed to standard error and then swallowed; the caller sees no
            // exception unless the fallback open itself throws.
            e.printStackTrace();
            // Locks on the helper instance. The readable fallback uses the same monitor, so the
            // two fallback paths never run at the same time.
            synchronized (this) {
                // Reopens only when no fallback handle exists yet or the cached one has been
                // closed; otherwise the handle opened by an earlier failure is reused.
                boolean writableDbError = writableDb == null || !writableDb.isOpen();
                if (writableDbError) {
                    // Resolves the absolute path from the application context, using the same file
                    // name the base class was given in the constructor.
                    String databasePath = mContext.getDatabasePath("kugou_music_phone_v7.db").getPath();
                    // Opens the file directly with the wrapper's default flags OR-ed with one
                    // extra flag value and the default SqlMonitor. This bypasses the base class,
                    // so onDbCreate and the migrations are not run on this handle.
                    writableDb = DatabaseWrapper.openDatabase(databasePath, null, DatabaseWrapper.getDefaultOpenFlags() | 0x10, SqlMonitor.getDefault());
                    // Logged only when a new handle is actually opened, not when a cached one is
                    // reused.
                    DebugLog.log("DatabaseHelperV7 getWritableDatabase onException");
                }
                // The cached handle is shared by every caller that reaches this fallback. If any
                // of them closes it, the next failure triggers a fresh open.
                return writableDb;
            }
        }
    }

    /**
     * Follows the same fallback scheme as getWritableDatabase, but does not print the stack trace
     * and ORs in a different flag value.
     */
    @Override
    public DatabaseWrapper getReadableDatabase() {
        try {
            // Success here never touches readableDb; the field only ever holds a fallback handle.
            return super.getReadableDatabase();
        } catch (Exception e) {
            // Shares the instance monitor with the writable fallback, so the two cached handles
            // are never opened at the same time.
            synchronized (this) {
                // A handle that was opened before and later closed counts as missing and is opened
                // again.
                boolean readableDbError = readableDb == null || !readableDb.isOpen();
                if (readableDbError) {
                    // The path is resolved the same way as in the writable fallback, so both
                    // fallbacks point at the same file.
                    String databasePath = mContext.getDatabasePath("kugou_music_phone_v7.db").getPath();
                    // The flag value ORed in here differs from the writable fallback's. Both open
                    // directly by path and skip creation and migration.
                    readableDb = DatabaseWrapper.openDatabase(databasePath, null, DatabaseWrapper.getDefaultOpenFlags() | 0x11, SqlMonitor.getDefault());
                    // As in the writable path, the log line marks a new open rather than every
                    // failure.
                    DebugLog.log("DatabaseHelperV7 getReadableDatabase onException");
                }
                // May return a handle opened before the current failure, as long as it is still
                // open.
                return readableDb;
            }
        }
    }

    /**
     * Builds the full current schema on a new database file. Every table and index statement uses
     * IF NOT EXISTS, so those steps tolerate existing objects, but the three default playlist
     * inserts are unconditional: running this again on the same file would add three more rows.
     */
    @Override
    protected void onDbCreate(DatabaseWrapper db) {
        // Log.getStackTraceString on a new Throwable records the current call stack, which shows
        // what triggered creation without throwing anything.
        DebugLog.log("DatabaseHelperV7 onDbCreate, stack: \n" + Log.getStackTraceString(new Throwable()));
        // The hash columns declared COLLATE NOCASE compare case-insensitively, so lookups by
        // hashValue, m4a_hash, hash_320, sq_hash or mvHashvalue match regardless of letter case.
        // genre_id defaults to -1, while most other numeric flags default to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_songs (_id INTEGER PRIMARY KEY AUTOINCREMENT,sid INTEGER,display_name TEXT,trackName TEXT,albumName TEXT,album_id INTEGER DEFAULT 0,track_id INTEGER,artistName TEXT,genre TEXT,artist_id INTEGER,add_date INTEGER,modified_date INTEGER,sorted_index FLOAT,size INTEGER,hash_std TEXT, hashValue TEXT COLLATE NOCASE ,bitrate INTEGER,duration INTEGER,m4a_size INTEGER,m4a_hash TEXT COLLATE NOCASE,m4aUrl TEXT,size_320 INTEGER,hash_320 TEXT COLLATE NOCASE,sq_hash TEXT COLLATE NOCASE,sq_size INTEGER, mvHashvalue TEXT COLLATE NOCASE,mvtrack INTEGER,mvtype INTEGER,mv_match_time INTEGER, genre_id INTEGER default -1, album_match_time INTEGER, is_server_hash BOOLEAN, accompaniment_hash TEXT, originalFileName TEXT, accompaniment_id INTEGER default 0,accompaniment_time INTEGER,charge INTEGER,flag INTEGER default 0,mix_id INTEGER default 0,audio_id INTEGER DEFAULT 0, author_id INTEGER default 0,publish_year TEXT,publish_year_match_time INTEGER DEFAULT 0, is_user_set_publish_year INTEGER DEFAULT 0, language TEXT,language_match_time INTEGER DEFAULT 0, is_user_set_language INTEGER DEFAULT 0, rcflag INTEGER DEFAULT 1, icon TEXT);");
        // The name CHECK rejects an empty string but accepts NULL, because a CHECK that evaluates
        // to NULL passes. unique_code is unique case-insensitively with ON CONFLICT IGNORE: a
        // second insert whose code differs only in case is silently skipped. Rows without a code,
        // such as the defaults seeded below, are not blocked, since NULLs never collide in a
        // UNIQUE constraint.
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT,global_id TEXT,owner_global_id TEXT,multi_periods INTEGER,name TEXT CHECK( name != '' ),type INTEGER,create_type INTEGER,list_id INTEGER DEFAULT 0,weight INTEGER,version INTEGER,add_date INTEGER,modified_date INTEGER,status INTEGER DEFAULT 0, userAccount TEXT,list_type INTEGER DEFAULT 0,list_create_userid TEXT,list_create_listid TEXT,list_create_username TEXT,list_ico TEXT,list_tags TEXT,list_intro TEXT,list_create_version INTEGER,list_create_source INTEGER DEFAULT 1,list_special_id INTEGER DEFAULT 0,list_album_id INTEGER DEFAULT 0,list_create_time INTEGER,list_fav_version INTEGER DEFAULT 0,download_song_num INTEGER DEFAULT 0,list_sort INTEGER DEFAULT 0,list_new_sort  INTEGER DEFAULT -1,list_sync_user_ids TEXT,list_musiclib_id  INTEGER DEFAULT 0,is_update_music_lib INTEGER DEFAULT 1,is_private INTEGER DEFAULT 0,is_edit INTEGER DEFAULT 0,is_drop INTEGER DEFAULT 0,is_delete INTEGER DEFAULT 0,post_state  INTEGER DEFAULT 1,pub_type INTEGER DEFAULT 0,is_custom_pic INTEGER DEFAULT 0,is_featured INTEGER DEFAULT 0,num_of_songs INTEGER DEFAULT -1,origin_red_dot TEXT,local_red_dot TEXT, unique_code TEXT, CONSTRAINT unique_code UNIQUE (unique_code COLLATE NOCASE ASC) ON CONFLICT IGNORE);");
        // Recent plays keep only song and file ids plus timing; song details are joined from other
        // tables by those ids.
        db.execSQL("CREATE TABLE IF NOT EXISTS recentplay (_id INTEGER PRIMARY KEY AUTOINCREMENT,songid INTEGER,fileid INTEGER,lastplaytime INTEGER,playedduration INTEGER,fee_album_id TEXT);");
        // is_user_add defaults to 1 and old_sid to -1, so rows inserted without those values count
        // as user-added and as having no previous song id.
        db.execSQL("CREATE TABLE IF NOT EXISTS localmusic (_id INTEGER PRIMARY KEY AUTOINCREMENT,songid INTEGER,fileid INTEGER,musictype INTEGER,addedtime INTEGER,is_delete INTEGER DEFAULT 0,is_user_add INTEGER DEFAULT 1,weight INTEGER DEFAULT 0,mix_id INTEGER DEFAULT 0,fee_album_id TEXT,lastmotifytime INTEGER,is_finish_correct_song INTEGER DEFAULT 0,is_need_correct_song INTEGER DEFAULT 0, match_status INTEGER DEFAULT 0, is_edit_album_info INTEGER DEFAULT 0, old_sid INTEGER DEFAULT -1, audio_bpm FLOAT DEFAULT 0, is_user_set_audio_bpm INTEGER DEFAULT 0, audio_bpm_match_time LONG DEFAULT 0, column_correct_name_status INTEGER DEFAULT 0, column_genre TEXT, genre_match_time LONG DEFAULT 0, column_scan_for_no_exist_type INTEGER DEFAULT 0);");
        db.execSQL("CREATE TABLE IF NOT EXISTS playlistsong (_id INTEGER PRIMARY KEY AUTOINCREMENT,plistid INTEGER,songid INTEGER,cloudfid INTEGER,cloudfileorderweight INTEGER,addtime INTEGER,updatetime INTEGER,fee_album_id TEXT,mix_id INTEGER DEFAULT 0,is_music_cloud INTEGER DEFAULT 0,islocalmusic INTEGER DEFAULT 0,singer_pinyin_name TEXT,singer_pinyin_name_simple TEXT,singer_digit_name TEXT,singer_digit_name_simple TEXT,song_pinyin_name TEXT,song_pinyin_name_simple TEXT,song_digit_name TEXT,song_digit_name_simple TEXT,song_sync_user_ids TEXT,unique_code TEXT,last_user_manual_operate_time INTEGER, audio_type INTEGER DEFAULT -1,album_name TEXT)");
        if (!com.zaltatro.framework.database.upgrade.ColumnUtils.hasColumn(db, "playlistsong", "copyright_status")) {
            db.execSQL(PlaylistSongTable.copyrightStatusSql);
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS listencache (_id INTEGER PRIMARY KEY AUTOINCREMENT,songid INTEGER,fileid INTEGER,addtime INTEGER);");
        // downloadkey is UNIQUE with no conflict clause, so inserting a task whose key already
        // exists fails with a constraint error instead of replacing the old task. filetype and
        // downloadtype are NOT NULL with default 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS downloadtask (_id INTEGER PRIMARY KEY AUTOINCREMENT,downloadsize INTEGER,filesize INTEGER,downloadstate INTEGER,download_error_code INTEGER,downloadkey TEXT  UNIQUE,quality INTEGER,downloadmode INTEGER,addtime INTEGER,songid INTEGER,fileid INTEGER,iscover INTEGER,module TEXT,fee_album_id TEXT,statuscode INTEGER,uploadstate INTEGER DEFAULT 0,mix_id INTEGER DEFAULT 0,filetype INTEGER NOT NULL DEFAULT 0,downloadtype INTEGER NOT NULL DEFAULT 0,source_hash TEXT,initiator TEXT,download_coupon TEXT,is_pause INTEGER DEFAULT 0);");
        // _id is a plain INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite may reuse the id of
        // a deleted operation row.
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_playlist_operate (_id INTEGER PRIMARY KEY,type INTEGER,musicId INTEGER,localListId INTEGER,serverListId INTEGER,global_id TEXT,playlistName TEXT,hashValue TEXT,sqHashValue TEXT,h320HashValue TEXT,duration INTEGER,size INTEGER,weight INTEGER,bitrate INTEGER,displayName TEXT,extname TEXT,fileID INTEGER,listVersion INTEGER,addtime INTEGER,updatetime INTEGER,useraccount TEXT,fee_album_id TEXT,playlist_operate TEXT,audio_type INTEGER DEFAULT -1,mix_id INTEGER DEFAULT 0,status INTEGER DEFAULT 0);");
        // Mirrors much of the songs table's column set and adds the record-specific fields,
        // keeping the same case-insensitive hash collations.
        db.execSQL("CREATE TABLE IF NOT EXISTS music_hunter_record (_id INTEGER PRIMARY KEY AUTOINCREMENT,sid INTEGER,display_name TEXT,trackName TEXT,topic TEXT,albumName TEXT,album_id INTEGER,track_id INTEGER,artistName TEXT,genre TEXT,artist_id INTEGER,add_date INTEGER,modified_date INTEGER,sorted_index FLOAT,size INTEGER,hashValue TEXT COLLATE NOCASE ,bitrate INTEGER,duration INTEGER,m4a_size INTEGER,m4a_hash TEXT COLLATE NOCASE,m4aUrl TEXT,size_320 INTEGER,hash_320 TEXT COLLATE NOCASE,sq_hash TEXT COLLATE NOCASE,sq_size INTEGER, mvHashvalue TEXT COLLATE NOCASE,mvtrack INTEGER,mvtype INTEGER,mv_match_time INTEGER, save_date_time TEXT, result_type INTEGER, save_path TEXT, result_type_count INTEGER, record_type INTEGER default 0, finish_time REAL,songType TEXT,mix_id INTEGER,is_server_hash BOOLEAN);");
        // hash is unique case-insensitively, so two rows whose hashes differ only by letter case
        // conflict.
        db.execSQL("CREATE TABLE IF NOT EXISTS mvinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,videoid INTEGER,hash TEXT COLLATE NOCASE UNIQUE,lehash TEXT COLLATE NOCASE,lesize INTEGER,sdhash TEXT COLLATE NOCASE,sdsize INTEGER,hdhash TEXT COLLATE NOCASE,hdsize INTEGER,sqhash TEXT COLLATE NOCASE,sqsize INTEGER,rqhash TEXT COLLATE NOCASE,rqsize INTEGER,filename TEXT,singer TEXT,mvinfo TEXT,user_id TEXT,img_url TEXT COLLATE NOCASE,video_type INTEGER,add_date INTEGER,modified_date INTEGER);");
        // UNIQUE(msgid, myuid, tag) allows one copy of a message per user and tag. The declared
        // type INTERGER still contains INT, so SQLite's affinity rules give showType and msgtype
        // integer affinity.
        db.execSQL("CREATE TABLE IF NOT EXISTS msg (_id INTEGER PRIMARY KEY AUTOINCREMENT,uid INTEGER NOT NULL ,tag TEXT NOT NULL ,msgid INTEGER NOT NULL ,message TEXT NOT NULL,addtime INTEGER NOT NULL,myuid INTEGER NOT NULL, islast INTEGER NOT NULL, type INTEGER NOT NULL, sendstate INTEGER NOT NULL, isdelete INTEGER NOT NULL, isMsgDone INTEGER NOT NULL, showType INTERGER NOT NULL, msgtype INTERGER NOT NULL, UNIQUE(msgid, myuid, tag));");
        // One read-state row per user and tag, enforced by UNIQUE(myuid, tag).
        db.execSQL("CREATE TABLE IF NOT EXISTS msg_extra (_id INTEGER PRIMARY KEY AUTOINCREMENT,myuid INTEGER ,tag TEXT ,ser_rd_msgid INTEGER ,loc_rd_msgid INTEGER ,ser_max_msgid INTEGER ,ser_unread_count INTEGER ,UNIQUE(myuid, tag));");
        db.execSQL("CREATE TABLE IF NOT EXISTS msg_con (_id INTEGER PRIMARY KEY AUTOINCREMENT,myuid INTEGER ,tag TEXT ,oldid INTEGER ,newid INTEGER );");
        // Indexes messages by tag and then msgid, which fits queries that filter by tag and order
        // or range over message ids.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_msg_tag_msgid ON msg ( tag,msgid);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_msg_extra_tag_msgid ON msg_extra ( tag);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_msg_con_tag_msgid ON msg_con ( tag);");
        // ON CONFLICT REPLACE on groupid means a second insert for the same group deletes the old
        // row and inserts a new one, which receives a new AUTOINCREMENT _id.
        db.execSQL("CREATE TABLE IF NOT EXISTS kuqun_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,groupid INTEGER ,name TEXT ,url TEXT ,UNIQUE (groupid) ON CONFLICT REPLACE );");
        // A member appears at most once per group; the index created next covers the same column
        // pair.
        db.execSQL("CREATE TABLE IF NOT EXISTS kuqun_member (_id INTEGER PRIMARY KEY AUTOINCREMENT,groupid INTEGER NOT NULL ,memberid INTEGER NOT NULL ,name TEXT ,nickname TEXT ,imgurl TEXT ,role INTEGER ,status INTEGER ,UNIQUE(groupid, memberid));");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_kuqun_mermber_groupid_memberid ON kuqun_member ( groupid,memberid);");
        // Several CHECK(col != '') constraints reject empty strings, yet NULL still passes each of
        // them. _id has no AUTOINCREMENT here, so ids can be reused.
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_channellists (_id INTEGER PRIMARY KEY,fmid INTEGER,fmname TEXT CHECK( fmname != '' ),classid INTEGER,classname TEXT CHECK( classname != '' ),history INTEGER,fmtype INTEGER,isnew TEXT CHECK( isnew != '' ),imageurl TEXT CHECK( imageurl != '' ),bannerurl TEXT ,offset TEXT CHECK( offset != '' ),fmorder INTEGER,hashvalue CHAR(32),m4a_hash TEXT,size_320 INTEGER,hash_320 TEXT,m4aurl TEXT,displayname CHAR(256),trackname CHAR(256),artistname CHAR(100),extname CHAR(10),duration INTEGER,bitrate INTEGER,value1 TEXT CHECK( value1 != '' ),value2 TEXT CHECK( value2 != '' ),value3 TEXT CHECK( value3 != '' ),add_date INTEGER,modified_date INTEGER,parentId TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_full_screen_avatar (_id INTEGER PRIMARY KEY,artist_name TEXT,author_id INTEGER DEFAULT 0,show_mode INTEGER,last_download_time INTEGER,set_photo_from_user INTEGER,small_avatar_lastDown INTEGER, small_avatar_url TEXT, avatar_down_num INTEGER, set_photo_update_to_720 INTEGER,add_date INTEGER,modified_date INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_lyr_offsets (_id INTEGER PRIMARY KEY,path TEXT,offset INTEGER,ext1 TEXT,ext2 TEXT,add_date INTEGER,modified_date INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS kugou_mv_download (_id INTEGER PRIMARY KEY,fileName TEXT,filePath TEXT,mvHash TEXT,singer TEXT,mvIntro TEXT,mvBitrate INTEGER,add_date INTEGER,modified_date INTEGER);");

        // The index name mentions hashvalue, but it actually covers hash_std and display_name.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_kugou_music_hashvalue ON kugou_songs ( hash_std,display_name);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_localmusic_id ON localmusic ( fileid,songid,addedtime);");
        // Each ContentValues is sized for the five keys put into it; the three blocks differ only
        // in the name resource.
        ContentValues[] localContentValues = new ContentValues[3];
        localContentValues[0] = new ContentValues(5);
        // The name is read from string resources when the database is created, so it is stored in
        // the locale active at that moment. It must not be empty, or the CHECK on the name column
        // rejects the row.
        localContentValues[0].put("name", mContext.getString(R.string.navigation_my_fav));
        localContentValues[0].put("type", 1);
        localContentValues[0].put("create_type", 1);
        // currentTimeMillis is called separately for add_date and modified_date, so the two values
        // can differ by a millisecond or more.
        localContentValues[0].put("add_date", System.currentTimeMillis());
        localContentValues[0].put("modified_date", System.currentTimeMillis());

        localContentValues[1] = new ContentValues(5);
        localContentValues[1].put("name", mContext.getString(R.string.menu_recent));
        localContentValues[1].put("type", 1);
        localContentValues[1].put("create_type", 1);
        localContentValues[1].put("add_date", System.currentTimeMillis());
        localContentValues[1].put("modified_date", System.currentTimeMillis());

        localContentValues[2] = new ContentValues(5);
        localContentValues[2].put("name", mContext.getString(R.string.netlisten_playlist_name));
        localContentValues[2].put("type", 1);
        localContentValues[2].put("create_type", 1);
        localContentValues[2].put("add_date", System.currentTimeMillis());
        localContentValues[2].put("modified_date", System.currentTimeMillis());

        // On a freshly created playlists table, AUTOINCREMENT assigns these rows _id 1, 2 and 3 in
        // insertion order. No unique_code is set, so the ON CONFLICT IGNORE rule never drops them.
        db.insert("kugou_playlists", "name", localContentValues[0]);
        db.insert("kugou_playlists", "name", localContentValues[1]);
        db.insert("kugou_playlists", "name", localContentValues[2]);

        // The file-manager tables are created by FileManagerDBHelper on the same handle, so they
        // are created within this same onDbCreate call.
        FileManagerDBHelper.createTables(db);

        // fileid is UNIQUE, giving one play-count row per file; playcount starts at 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS playcount (_id integer PRIMARY KEY AUTOINCREMENT,fileid integer UNIQUE,playcount integer DEFAULT 0);");
        // Created from a statement kept in MvPlayCountContract rather than written out here.
        db.execSQL(MvPlayCountContract.createTableSql);
        db.execSQL("CREATE TABLE IF NOT EXISTS localalbum (_id INTEGER PRIMARY KEY AUTOINCREMENT,albumid INTEGER,albumname TEXT,album_pinying TEXT,album_pinying_simple TEXT,album_digit TEXT,album_digit_simple TEXT,albumartist TEXT,albumicon TEXT,tracknumber INTEGER,type INTEGER,oid INTEGER,orid INTEGER,addedtime INTEGER,lastmotifytime INTEGER,publishtime text,categoty INTEGER DEFAULT 0);");
        // name is UNIQUE, so inserting a name that already exists fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS toptenthousand (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT UNIQUE);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_name ON toptenthousand ( name );");
        // Time and id fields here are declared LONG, which SQLite maps to integer affinity, next
        // to TEXT columns such as last_download_time.
        db.execSQL("CREATE TABLE IF NOT EXISTS lyriclist (_id INTEGER PRIMARY KEY AUTOINCREMENT,lyric_id INTEGER,default_offset INTEGER,is_user_set INTEGER,lyric_audit_status INTEGER,lyric_upload_status INTEGER,is_user_closed INTEGER,lyric_file_name TEXT,last_download_time TEXT,recommend_heat TEXT,lyric_user_id LONG,lyric_user_nick_name TEXT,lyric_user_date INTEGER,lyric_user_nick_avatar TEXT,lyric_user_upload_entrance TEXT,lyric_song_hash TEXT,lyric_song_name TEXT,lyric_song_duration LONG,lyric_song_display_name TEXT,lyric_artist_name TEXT,lyric_make_module INTEGER,lyric_companys TEXT,has_complete_right INTEGER,lyric_expire_time LONG);");
        db.execSQL("CREATE TABLE IF NOT EXISTS third_songs (_id integer PRIMARY KEY AUTOINCREMENT,old_hash TEXT,new_hash TEXT,is_third integer DEFAULT -1);");
        // friend_id is unique; its separate fields per sub-service hold a name and an avatar URL
        // each.
        db.execSQL("CREATE TABLE IF NOT EXISTS friends (_id integer PRIMARY KEY AUTOINCREMENT,friend_id TEXT,name_ting TEXT,name_kan TEXT,name_chang TEXT,name_wan TEXT,headurl_ting TEXT,headurl_kan TEXT,headurl_chang TEXT,headurl_wan TEXT,pingyin_name TEXT,pingyin_name_simple TEXT,UNIQUE(friend_id));");
        // One setting row per user and tag; group_msg_notify_flag defaults to -1, while ser_state
        // defaults to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS msg_setting (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id INTEGER NOT NULL ,ser_state INTEGER DEFAULT 0,tag TEXT NOT NULL ,status INTEGER NOT NULL ,group_msg_notify_flag INTEGER DEFAULT -1,UNIQUE(user_id, tag));");
        // vip_type, m_type, y_type, level_type and score_type default to -1;
        // show_publish_list_info defaults to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS userinfo_relation (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id TEXT,gender INTEGER,source INTEGER,grade INTEGER,relation INTEGER,is_star INTEGER,kq_talent INTEGER,live_status INTEGER,live_notice INTEGER,star_vip INTEGER,tme_star_vip INTEGER,biz_vip INTEGER,auth_info TEXT,is_friend INTEGER,live_addr TEXT,friend_letter TEXT,add_time LONG,remark TEXT,publish_list_info TEXT,show_publish_list_info INTEGER DEFAULT 0,vip_type INTEGER DEFAULT -1,m_type INTEGER DEFAULT -1,y_type INTEGER DEFAULT -1,level_type INTEGER DEFAULT -1,score_type INTEGER DEFAULT -1,self_user_id INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS player_cd_ad (_id INTEGER PRIMARY KEY AUTOINCREMENT,ad_id TEXT,hash TEXT,authorName TEXT,albumId INTEGER,authorId INTEGER,dead_line LONG,modified_time LONG)");
        // UNIQUE(user_id, singer_id) keeps each followed singer once per user; the name, picture
        // and add time are NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS user_follow_singer (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id INTEGER NOT NULL ,singer_id LONG NOT NULL ,singer_name TEXT NOT NULL ,singer_pic TEXT NOT NULL,pingyin_name TEXT ,pingyin_name_simple TEXT ,singer_addtime LONG NOT NULL,singer_fans_num LONG,singer_user_id INTEGER,UNIQUE(user_id, singer_id));");
        // mobile is UNIQUE, so a contact friend is keyed by phone number rather than by user_id.
        db.execSQL("CREATE TABLE IF NOT EXISTS contacts_kg_friend (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id INTEGER NOT NULL ,user_name TEXT NOT NULL ,mobile TEXT NOT NULL ,nick_name TEXT NOT NULL,pic TEXT NOT NULL,UNIQUE(mobile));");
        db.execSQL("CREATE TABLE IF NOT EXISTS errormusic (_id INTEGER PRIMARY KEY AUTOINCREMENT,error_hash TEXT,correct_hash TEXT);");
        // old_server_id and create_time default to -1, while type, state, progress and error_code
        // default to 0.
        db.execSQL("CREATE TABLE  IF NOT EXISTS ugctask ( _id INTEGER PRIMARY KEY AUTOINCREMENT,type INTEGER DEFAULT 0,state INTEGER DEFAULT 0,progress INTEGER DEFAULT 0,message TEXT,content TEXT,user TEXT,error_code INTEGER DEFAULT 0,old_server_id INTEGER DEFAULT -1,create_time INTEGER DEFAULT -1)");
        db.execSQL("CREATE TABLE IF NOT EXISTS recentplaylist (_id INTEGER PRIMARY KEY AUTOINCREMENT,global_id TEXT,list_id INTEGER,list_count INTEGER,lastplaytime INTEGER,special_id INTEGER,list_type INTEGER,list_source INTEGER,source_type INTEGER,user_id INTEGER,list_user_id INTEGER,is_album INTEGER,singer_name TEXT,list_img TEXT,list_name TEXT,musiclib_id INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS audioclimax (_id INTEGER PRIMARY KEY AUTOINCREMENT,hash TEXT,audio_id INTEGER,start_time LONG,end_time LONG,add_time LONG);");
        // mixsongid defaults to -1 for rows inserted without it.
        db.execSQL("CREATE TABLE IF NOT EXISTS authorid (_id INTEGER PRIMARY KEY AUTOINCREMENT,fileName TEXT,hash TEXT,authorId INTEGER,modified_time LONG,mixsongid LONG DEFAULT -1)");
        db.execSQL("CREATE TABLE IF NOT EXISTS author_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,authorId INTEGER,author_name TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS album_avatar (_id INTEGER PRIMARY KEY AUTOINCREMENT,album_id INTEGER,avatar_num INTEGER,album_down_time INTEGER)");
        // The UNIQUE(_id) clause carries ON CONFLICT REPLACE on the primary key column itself.
        db.execSQL("CREATE TABLE IF NOT EXISTS apm_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,identify TEXT ,bussiness TEXT ,time BIGINT ,type TEXT ,UNIQUE (_id) ON CONFLICT REPLACE );");
        // Each logged-in user can hold a given video in the care list once.
        db.execSQL("CREATE TABLE IF NOT EXISTS mv_care_list (_id INTEGER PRIMARY KEY AUTOINCREMENT,loginuser_id INTEGER NOT NULL ,video_id INTEGER , mv_tag INTEGER , mv_addtime LONG , UNIQUE(loginuser_id,video_id));");
        db.execSQL("CREATE TABLE IF NOT EXISTS mv_recent (_id INTEGER PRIMARY KEY AUTOINCREMENT,video_id INTEGER,hash TEXT COLLATE NOCASE,recent_time INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS recent_play_statistics (_id INTEGER PRIMARY KEY AUTOINCREMENT,song_hash TEXT,play_duration TEXT COLLATE NOCASE,play_moment TEXT COLLATE NOCASE,last_play_moment INTEGER,last_play_status_moment INTEGER,play_status TEXT COLLATE NOCASE,play_info TEXT);");
        // singer_name is NOT NULL and part of UNIQUE(singer_id, singer_name), so the same id may
        // appear under different names.
        db.execSQL("CREATE TABLE IF NOT EXISTS kg_singer_user (_id INTEGER PRIMARY KEY AUTOINCREMENT,singer_id INTEGER ,singer_avatar TEXT ,singer_settled INTEGER  ,singer_name TEXT NOT NULL ,UNIQUE(singer_id, singer_name));");
        db.execSQL("CREATE TABLE IF NOT EXISTS kg_local_contact (_id INTEGER PRIMARY KEY AUTOINCREMENT,contact_id TEXT ,mobile_number TEXT ,contact_name TEXT  ,UNIQUE(contact_id));");
        // UNIQUE(user_id, contact_id) stores one matched registered account per contact for each
        // user.
        db.execSQL("CREATE TABLE IF NOT EXISTS kg_contact_register_user (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id INTEGER ,contact_id TEXT ,contact_name TEXT ,kg_name TEXT ,kg_id INTEGER ,kg_pic TEXT ,is_new INTEGER  ,follow_status INTEGER  ,UNIQUE(user_id, contact_id));");
        // UNIQUE(user_id) allows at most one notification row per user.
        db.execSQL("CREATE TABLE IF NOT EXISTS contact_friend_notification_message (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id INTEGER ,type INTEGER ,add_time INTEGER ,flags INTEGER ,new_friend_name TEXT ,new_friend_mobile TEXT ,UNIQUE(user_id));");
        // Created from LocalMusicFeeStatusTable's statement; later versions of that table arrive
        // through several migrations in onRegisterOperation.
        db.execSQL(LocalMusicFeeStatusTable.createTableSql);
        // filepath is UNIQUE and NOT NULL, and filesize must be greater than 0: a zero or negative
        // size is rejected, while NULL passes the CHECK.
        db.execSQL("CREATE TABLE IF NOT EXISTS sharelibrary (_id integer PRIMARY KEY AUTOINCREMENT, filepath text UNIQUE not null, filesize integer check(filesize>0), fileid integer default 0, filehash text not null, parentpath text not null, lastmodified integer default 0, count integer default 0, updatetime integer default 0, updatestate boolean default false, hashattr text)");
        // Same layout as personal_fm_setting_song below, plus the mark and source columns; both
        // tables are created.
        db.execSQL("CREATE TABLE IF NOT EXISTS personal_fm_setting_song_after_896 (_id INTEGER PRIMARY KEY AUTOINCREMENT ,weight INTEGER ,song_hash TEXT NOT NULL ,display_name TEXT COLLATE NOCASE ,add_time INTEGER ,from_type INTEGER ,user_id INTEGER  ,song_name TEXT COLLATE NOCASE ,artist_name TEXT COLLATE NOCASE , mark INTEGER ,source INTEGER ) ;");
        db.execSQL("CREATE TABLE IF NOT EXISTS personal_fm_setting_song (_id INTEGER PRIMARY KEY AUTOINCREMENT ,weight INTEGER ,song_hash TEXT NOT NULL ,display_name TEXT COLLATE NOCASE ,add_time INTEGER ,from_type INTEGER ,user_id INTEGER  ,song_name TEXT COLLATE NOCASE ,artist_name TEXT COLLATE NOCASE) ;");
        db.execSQL("CREATE TABLE IF NOT EXISTS musiczone (_id INTEGER PRIMARY KEY AUTOINCREMENT,commentid INTEGER,fileid INTEGER,userid INTEGER,listid INTEGER,dynamic_userid INTEGER,dynamic_type INTEGER,sex INTEGER,username TEXT,userpic TEXT,collect_time TEXT,comment TEXT,music TEXT,stat TEXT,user_extra_info TEXT,recommend_reason TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS valid_local_recentplay (_id INTEGER PRIMARY KEY AUTOINCREMENT,userid INTEGER,song_id INTEGER,song_hash TEXT,lastplaytime INTEGER,mix_id INTEGER,local_type INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS lyricscanstatus (_id INTEGER PRIMARY KEY AUTOINCREMENT,hash TEXT,status INTEGER);");
        // recommend_offset, follow_type, sid and dynamic_id default to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS musiczone_recommend (_id INTEGER PRIMARY KEY AUTOINCREMENT,fileid INTEGER,userid INTEGER,dynamic_userid INTEGER,dynamic_type INTEGER,sex INTEGER,username TEXT,userpic TEXT,collect_time TEXT,music TEXT,recommend_offset INTEGER DEFAULT 0,stat TEXT,follow_type INTEGER DEFAULT 0,similar TEXT,user_extra_info TEXT,origin_music_Hash TEXT,sid INTEGER DEFAULT 0,recommend_reason TEXT,dynamic_id LONG DEFAULT 0);");
        // upload_status, upload_error, upload_net_error_code, is_pause, uploaded_length,
        // upload_id, album_id and new_mix_id all start at 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS music_cloud (_id INTEGER PRIMARY KEY AUTOINCREMENT,userid INTEGER,song_id INTEGER,cloud_file_id INTEGER,file_name TEXT ,track_name TEXT,file_hash TEXT,ext TEXT,singer_name TEXT,hash_value TEXT,mix_id INTEGER,audio_id INTEGER,file_path TEXT,file_size INTEGER,time_Len INTEGER,song_digit_name TEXT, song_digit_name_simple TEXT, song_pinyin_name TEXT, song_pinyin_name_simple TEXT, singer_digit_name TEXT, singer_digit_name_simple TEXT, singer_pinyin_name TEXT, singer_pinyin_name_simple TEXT, upload_status INTEGER DEFAULT 0,upload_error INTEGER DEFAULT 0,upload_net_error_code INTEGER DEFAULT 0,is_pause INTEGER DEFAULT 0,quality_type INTEGER, uploaded_length INTEGER DEFAULT 0, upload_host TEXT, upload_id INTEGER DEFAULT 0, local_file_hash TEXT, album_id INTEGER DEFAULT 0, album_name TEXT, new_mix_id INTEGER DEFAULT 0, ext_params TEXT )");
        db.execSQL("CREATE TABLE IF NOT EXISTS searchh5dao (_id INTEGER PRIMARY KEY AUTOINCREMENT,h5id TEXT,expiredtime TEXT,h5url TEXT);");
        // name is UNIQUE, so the same song name cannot be listed twice.
        db.execSQL("CREATE TABLE IF NOT EXISTS fxavailablesongs (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT UNIQUE);");
        // user_id, eventsourceint, eventtype and sid are required; mix_id and uploadType default
        // to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS personalrecommend (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id INTEGER NOT NULL ,addtime LONG,eventsourceint INTEGER NOT NULL ,eventsourcestring TEXT,eventtype INTEGER NOT NULL ,sid INTEGER NOT NULL ,mix_id LONG DEFAULT 0,hashValue TEXT,uploadType INTEGER DEFAULT 0);");
        db.execSQL("CREATE TABLE IF NOT EXISTS personalrecommendsong (_id INTEGER PRIMARY KEY AUTOINCREMENT,songid INTEGER,audioid INTEGER,albumid TEXT ,albumaudioid INTEGER,addtime INTEGER,bitrate INTEGER DEFAULT 0,filesize INTEGER DEFAULT 0,filesize320 INTEGER DEFAULT 0,sqfilesize INTEGER DEFAULT 0,duration INTEGER DEFAULT 0,uploadtype INTEGER DEFAULT 0,musiccharge INTEGER DEFAULT 0,songname TEXT,singername TEXT,filename TEXT,hash TEXT,cover TEXT,hash320 TEXT,sqhash TEXT,source TEXT,ext1 TEXT,ext2 TEXT,ext3 TEXT,ztcmark TEXT,singerinfos TEXT,trans_param TEXT,remark TEXT)");
        // Defined by AudiobookListenTable; the same class also supplies a migration at version
        // 165.
        db.execSQL(AudiobookListenTable.createTableSql);
        // Hashes compare case-insensitively; the millisecond range (start_ms, ed_ms) and the byte
        // range (start_byte, end_byte) are stored together.
        db.execSQL("CREATE TABLE IF NOT EXISTS fee_listen_part (_id INTEGER PRIMARY KEY AUTOINCREMENT,file_hash TEXT COLLATE NOCASE,music_hash TEXT COLLATE NOCASE,file_id INTEGER,start_ms LONG,ed_ms LONG,start_byte LONG,end_byte LONG,create_time LONG );");
        db.execSQL("CREATE TABLE IF NOT EXISTS intelligent_match (_id INTEGER PRIMARY KEY AUTOINCREMENT,column_local_music_id INTEGER, column_match_artist_name TEXT, column_match_tracker_name TEXT, column_match_mix_id INTEGER, column_file_id INTEGER )");
        // ad_id is UNIQUE. ad_tosvip defaults to 1 and ad_showed_status to 0, so a new ad starts
        // out not yet shown.
        db.execSQL("CREATE TABLE IF NOT EXISTS blue_ad (_id INTEGER PRIMARY KEY AUTOINCREMENT,ad_id LONG UNIQUE,ad_title TEXT,ad_content TEXT,ad_btn_content TEXT,ad_precise INTEGER,ad_target TEXT,start_time LONG,end_time LONG,ad_type LONG,ad_extra TEXT , ad_tosvip INTEGER DEFAULT  1,ad_query_user_id LONG DEFAULT 0 , ad_showed_status INTEGER DEFAULT  0 );");
        db.execSQL("CREATE TABLE IF NOT EXISTS zh_convert (_id INTEGER PRIMARY KEY AUTOINCREMENT,column_zh_simple TEXT, column_zh_traditional TEXT, column_is_polysemous INTEGER )");
        db.execSQL("CREATE TABLE IF NOT EXISTS localfolder (_id INTEGER PRIMARY KEY AUTOINCREMENT,file_path TEXT,weight INTEGER );");
        // UNIQUE(user_id, data_id): a program is followed once per user. is_publish defaults to 1
        // and new_chapter_count to -1.
        db.execSQL("CREATE TABLE IF NOT EXISTS program_follow_list (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id INTEGER NOT NULL ,data_id INTEGER , data_name TEXT COLLATE NOCASE,cover_img_url TEXT COLLATE NOCASE,special_tag INTEGER DEFAULT 0,is_publish INTEGER DEFAULT 1,chapter_count INTEGER,new_chapter_count INTEGER DEFAULT -1,collect_time LONG , is_mine_bar_tab_click INTEGER DEFAULT 0, is_mine_subscriber_tab_click INTEGER DEFAULT 0, UNIQUE(user_id,data_id));");
        // count defaults to 1, so inserting a new history row already counts one view.
        db.execSQL("CREATE TABLE IF NOT EXISTS short_video_history (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id INTEGER DEFAULT  0,videoid TEXT,mixid INTEGER DEFAULT  0,count INTEGER DEFAULT  1,row_id TEXT,create_time TEXT );");
        db.execSQL("CREATE TABLE IF NOT EXISTS program_recentplay (_id INTEGER PRIMARY KEY AUTOINCREMENT,list_id INTEGER,list_name TEXT,list_img TEXT,list_count INTEGER,fee_type INTEGER,lastplaytime INTEGER,author_name TEXT,anchor_name TEXT,special_tag INTEGER DEFAULT 0,user_id INTEGER,fileid INTEGER,songid INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS program_chapter_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,songid INTEGER,mixId INTEGER,chapter_index INTEGER,chapter_sort INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS cpm_dialog_history (_id INTEGER PRIMARY KEY AUTOINCREMENT,ad_id INTEGER,start_time LONG,end_time LONG,show_time LONG,start_time_format TEXT , end_time_format TEXT , show_time_format TEXT  );");
        db.execSQL("CREATE TABLE IF NOT EXISTS splash_show_log (_id INTEGER PRIMARY KEY AUTOINCREMENT,ad_id INTEGER,start_time LONG,end_time LONG,display_time LONG,start_time_format TEXT , end_time_format TEXT , display_time_format TEXT ,splash_type TEXT ,count INTEGER ,ad_cate INTEGER ,image TEXT ,click INTEGER ,display_duration LONG ,redirect TEXT , unified_url TEXT , define_duration LONG  );");
        db.execSQL("CREATE TABLE IF NOT EXISTS searchrecommend (_id INTEGER PRIMARY KEY AUTOINCREMENT,keyword TEXT,jumpurl TEXT,tabname TEXT,tabposition  INTEGER DEFAULT  0,intro TEXT,icontype  INTEGER DEFAULT  0,position  INTEGER DEFAULT  0,type INTEGER,extra TEXT );");
        db.execSQL("CREATE TABLE IF NOT EXISTS searchhistory (_id INTEGER PRIMARY KEY AUTOINCREMENT,keyword TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS music_zone_cache (_id INTEGER PRIMARY KEY AUTOINCREMENT,fid VARCHAR(100),like_count INTEGER,is_liked BOOLEAN,cmt_count INTEGER,is_local BOOLEAN,json_string TEXT,cas BIGINT,poster_id BIGINT,cur_uid BIGINT,chash VARCHAR(50));");
        // mix_song_id is required and unique; update_status defaults to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS fee_cache_expiration (_id INTEGER PRIMARY KEY AUTOINCREMENT,mix_song_id INTEGER NOT NULL UNIQUE,update_status INTEGER DEFAULT 0,create_time LONG,UNIQUE (mix_song_id) ON CONFLICT IGNORE  );");
        // UNIQUE(msg_id, horn_query_user_id) keeps one row per message for each querying user.
        db.execSQL("CREATE TABLE IF NOT EXISTS online_horn (_id INTEGER PRIMARY KEY AUTOINCREMENT,msg_id LONG,horn_icon TEXT,horn_content TEXT,start_time LONG,end_time LONG,horn_extra TEXT,horn_jump TEXT,horn_query_user_id LONG DEFAULT 0 , horn_showed_status INTEGER DEFAULT  0,UNIQUE(msg_id, horn_query_user_id) );");
        // One row per followed uid and owning myuid pair.
        db.execSQL("CREATE TABLE IF NOT EXISTS kg_follow_user (_id INTEGER PRIMARY KEY AUTOINCREMENT,uid INTEGER NOT NULL ,myuid INTEGER NOT NULL, UNIQUE(uid, myuid));");
        db.execSQL("CREATE TABLE IF NOT EXISTS download_font (_id INTEGER PRIMARY KEY AUTOINCREMENT,font_id INTEGER DEFAULT  0,payment INTEGER DEFAULT  0,size INTEGER DEFAULT  0,bid INTEGER DEFAULT  0,name TEXT,img TEXT,category TEXT,category2 TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS task_sys_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,userid INTEGER,task_id INTEGER,metrics_name TEXT,value INTEGER,date LONG,end_time LONG,series_type INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS program_localaudio (_id INTEGER PRIMARY KEY AUTOINCREMENT,songid INTEGER,fileid INTEGER,addedtime INTEGER,lastmotifytime INTEGER,pro_sort INTEGER DEFAULT 0,mix_id INTEGER DEFAULT 0,fee_album_id TEXT,is_delete INTEGER DEFAULT 0);");
        db.execSQL("CREATE TABLE IF NOT EXISTS program_info_list (_id INTEGER PRIMARY KEY AUTOINCREMENT,pro_albumid INTEGER,pro_albumname TEXT,pro_albumicon TEXT,pro_albumartist TEXT,total INTEGER,special_tag INTEGER,lastmotifytime INTEGER,publishtime TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS singershare (_id INTEGER PRIMARY KEY AUTOINCREMENT,singerid INTEGER,userid INTEGER,type INTEGER,addtime INTEGER);");
        // play_time compares case-insensitively even though it is a time field.
        db.execSQL("CREATE TABLE IF NOT EXISTS collect_special_play (_id INTEGER PRIMARY KEY AUTOINCREMENT,special_id INTEGER,play_time TEXT COLLATE NOCASE,global_id TEXT ,survice_id TEXT ,time_cycle INTEGER,special_count INTEGER,full_count INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS program_fee_status (_id INTEGER PRIMARY KEY AUTOINCREMENT,book_id INTEGER,mix_id INTEGER,user_id INTEGER,fee_type INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS shortvideored (_id INTEGER PRIMARY KEY AUTOINCREMENT,vid TEXT,mixid INTEGER,userid INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS localplaylist (_id INTEGER PRIMARY KEY AUTOINCREMENT,global_collection_id TEXT,play_list_source INTEGER,cover_url TEXT,last_add_music_time INTEGER,music_lib_id INTEGER,play_list_name TEXT,play_list_author TEXT );");
        db.execSQL("CREATE TABLE IF NOT EXISTS localfileplaylist (_id INTEGER PRIMARY KEY AUTOINCREMENT,local_play_list_id INTEGER, song_id INTEGER );");
        // user_id, action and mvID are NOT NULL; sourceInt defaults to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS video_rec_statis (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id INTEGER NOT NULL ,addtime LONG,action INTEGER NOT NULL ,sourceInt INTEGER DEFAULT 0,source TEXT ,flag INTEGER ,mvID INTEGER NOT NULL ,hashValue TEXT,duration LONG );");
        db.execSQL("CREATE TABLE IF NOT EXISTS zhuangji_ad_show_log (_id INTEGER PRIMARY KEY AUTOINCREMENT,unique_key TEXT,content TEXT,is_ad INTEGER ,showtimes INTEGER,last_update_ts LONG );");
        // Same scheme as video_rec_statis, but mvID is TEXT and there is no source or hashValue
        // column.
        db.execSQL("CREATE TABLE IF NOT EXISTS short_video_rec_statis (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id INTEGER NOT NULL ,addtime LONG,action INTEGER NOT NULL ,sourceInt INTEGER DEFAULT 0,flag INTEGER ,mvID TEXT NOT NULL ,duration LONG );");
        db.execSQL("CREATE TABLE IF NOT EXISTS radio_music_recentplay (_id INTEGER PRIMARY KEY AUTOINCREMENT,channel_id INTEGER,channel_type INTEGER,type INTEGER,hashValue TEXT,size INTEGER,bitrate INTEGER,mix_id INTEGER DEFAULT 0,extName TEXT,duration INTEGER,display_name TEXT, artistName TEXT, trackName TEXT,mvHashvalue TEXT, mvtype INTEGER, m4a_size INTEGER, m4a_hash TEXT, hash_320 TEXT, size_320 INTEGER, sq_hash TEXT, sq_size INTEGER );");
        db.execSQL("CREATE TABLE IF NOT EXISTS limit_time_task (_id INTEGER PRIMARY KEY AUTOINCREMENT,userid INTEGER,task_id INTEGER,end_date LONG,series_type INTEGER,value TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS singer_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,singer_id TEXT,singer_name TEXT,Avatar TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS follow_task_singer (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id INTEGER,singer_id INTEGER,show_follow_time INTEGER,last_update_time INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS program_rec_statis (_id INTEGER PRIMARY KEY AUTOINCREMENT,data_id LONG NOT NULL,expose_time LONG,data_type INTEGER DEFAULT 0 );");
        // The three scores default to -1, so rows inserted without them read as no score rather
        // than zero.
        db.execSQL("CREATE TABLE IF NOT EXISTS lyricscore (_id INTEGER PRIMARY KEY AUTOINCREMENT,lyricid TEXT,userid TEXT,lyricscore INTEGER DEFAULT  -1, translationscore  INTEGER DEFAULT  -1, transliterationscore INTEGER DEFAULT  -1 );");
        db.execSQL("CREATE TABLE IF NOT EXISTS ai_read_record (_id INTEGER PRIMARY KEY AUTOINCREMENT,content TEXT,status INTEGER,title TEXT,date_time LONG,person_type TEXT,speed INTEGER,tone INTEGER );");
        // line_mix_id is UNIQUE and NOT NULL, and rate_times starts at 1 for a new row.
        db.execSQL("CREATE TABLE IF NOT EXISTS svccplayrate (_id INTEGER PRIMARY KEY AUTOINCREMENT,line_mix_id TEXT UNIQUE NOT NULL ,rate_times INTEGER DEFAULT 1);");
        // Last table of the fresh schema; its later counterpart is the ProgramTagsTable migration
        // at version 225.
        db.execSQL("CREATE TABLE IF NOT EXISTS program_tags_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,pro_albumid LONG,pro_sec_tag_id INTEGER DEFAULT 0);");
    }

    /**
     * Returns a new list on every call. Each entry carries the target version number passed to it:
     * some are dedicated UpgradeToVersionN objects, and others come from static factories on the
     * table classes.
     */
    @Override
    protected List<TableMigration> onRegisterOperation() {
        List<TableMigration> migrations = new ArrayList<>();
        // Versions start at 1 and are not contiguous: 6 and 12, for example, have no entry.
        migrations.add(new UpgradeToVersion1(1));
        migrations.add(new UpgradeToVersion2(2));
        migrations.add(new UpgradeToVersion3(3));
        migrations.add(new UpgradeToVersion4(4));
        migrations.add(new UpgradeToVersion5(5));
        migrations.add(new UpgradeToVersion7(7));
        migrations.add(new UpgradeToVersion8(8));
        migrations.add(new UpgradeToVersion9(9));
        migrations.add(LyricListTable.toVersion10(10));
        migrations.add(new UpgradeToVersion11(11));
        migrations.add(new UpgradeToVersion13(13));
        migrations.add(TableUpgrades14.toVersion14(14));
        migrations.add(new UpgradeToVersion15(15));
        migrations.add(new UpgradeToVersion16(16));
        migrations.add(new UpgradeToVersion17(17));
        migrations.add(new UpgradeToVersion18(18));
        migrations.add(new UpgradeToVersion19(19));
        // From version 20 on, several table owners such as MsgContract and KuqunMemberContract
        // supply their own creation migrations instead of a dedicated upgrade class.
        migrations.add(MsgContract.createTable(20));
        migrations.add(KuqunMemberContract.createTable(21));
        migrations.add(UserInfoRelationContract.createFriendLetterMigration(22));
        migrations.add(FileContract.toVersion23(23));
        migrations.add(UserInfoRelationContract.createGenderMigration(24));
        migrations.add(new UpgradeToVersion26(26));
        migrations.add(MsgSettingContract.createTable(27));
        migrations.add(new UpgradeToVersion28(28));
        migrations.add(ErrorMusicTable.toVersion29(29));
        migrations.add(new UpgradeToVersion30(30));
        migrations.add(PlayerCdAdTable.toVersion31(31));
        migrations.add(PlayerCdAdTable.toVersion32(32));
        // Version 33 has no entry; 34 creates the recent playlist table through
        // RecentPlaylistTable.
        migrations.add(RecentPlaylistTable.getCreateTableMigration(34));
        migrations.add(FriendContract.createTable(35));
        migrations.add(new UpgradeToVersion36(36));
        migrations.add(FileContract.toVersion37(37));
        migrations.add(new UpgradeToVersion38(38));
        migrations.add(MusicHunterTable.toVersion39(39));
        migrations.add(TableUpgrades40.toVersion40(40));
        migrations.add(new UpgradeToVersion41(41));
        migrations.add(AudioClimaxTable.toVersion42(42));
        migrations.add(new UpgradeToVersion45(45));
        // This entry comes from the DatabaseInitializer singleton instead of a table class or a
        // new object.
        migrations.add(DatabaseInitializer.getInstance().toVersion46(46));
        migrations.add(UserInfoRelationContract.createStarVipMigration(47));
        migrations.add(new UpgradeToVersion48(48));
        migrations.add(new UpgradeToVersion49(49));
        migrations.add(ApmInfoTable.toVersion50(50));
        migrations.add(new UpgradeToVersion51(51));
        migrations.add(new UpgradeToVersion53(53));
        migrations.add(TableUpgrades54.toVersion54(54));
        migrations.add(LocalAlbumTable.toVersion55(55));
        migrations.add(UserFollowSingerContract.createSingerUserIdMigration(57));
        migrations.add(new UpgradeToVersion58(58));
        migrations.add(UserInfoRelationContract.createAuthInfoMigration(59));
        migrations.add(new UpgradeToVersion60(60));
        migrations.add(RecentPlaylistTable.getMusicLibIdMigration(61));
        migrations.add(ContactFriendNotificationTable.createTable(62));
        migrations.add(TableUpgrades14.toVersion63(63));
        migrations.add(MusicHunterTable.toVersion65(65));
        migrations.add(new UpgradeToVersion66(66));
        migrations.add(new UpgradeToVersion75(75));
        // Version 76 is registered twice in a row: once here and once through TableUpgrades76 on
        // the next entry.
        migrations.add(new UpgradeToVersion76(76));
        migrations.add(TableUpgrades76.toVersion76(76));
        // Version 77 also has two entries, UpgradeToVersion77 and ExtraUpgradeToVersion77.
        migrations.add(new UpgradeToVersion77(77));
        migrations.add(new ExtraUpgradeToVersion77(77));
        migrations.add(new UpgradeToVersion78(78));
        migrations.add(new UpgradeToVersion79(79));
        migrations.add(new UpgradeToVersion80(80));
        migrations.add(UserInfoRelationContract.createBizVipMigration(81));
        migrations.add(new UpgradeToVersion82(82));
        migrations.add(RecentPlayStatisticsTable.toVersion83(83));
        migrations.add(new UpgradeToVersion84(84));
        migrations.add(new UpgradeToVersion86(86));
        migrations.add(LyricScanStatusTable.toVersion87(87));
        migrations.add(TableUpgrades76.toVersion88(88));
        migrations.add(new UpgradeToVersion89(89));
        migrations.add(new UpgradeToVersion91(91));
        migrations.add(TableUpgrades76.toVersion92(92));
        migrations.add(new UpgradeToVersion95(95));
        migrations.add(TableUpgrades76.toVersion96(96));
        // PlaylistSongTable supplies migrations at several versions (97, 200 and 226), each from
        // its own factory method.
        migrations.add(PlaylistSongTable.getMusicCloudMigration(97));
        migrations.add(SearchH5Table.toVersion98(98));
        migrations.add(MusicCloudTable.migrationAddUploadColumns(99));
        migrations.add(new UpgradeToVersion100(100));
        migrations.add(MusicCloudTable.migrationAddIsPause(101));
        migrations.add(PersonalFmSettingSongTable.toVersion102(102));
        migrations.add(TableUpgrades14.toVersion103(103));
        // Registered at 107 ahead of the 104, 105 and 106 entries, so list position and version
        // number do not agree here.
        migrations.add(TableUpgrades107.toVersion107(107));
        migrations.add(FileContract.toVersion104(104));
        migrations.add(new UpgradeToVersion105(105));
        migrations.add(new UpgradeToVersion106(106));
        // Unlike most entries, this one instantiates a nested Upgrade class of TableUpgrades108
        // directly.
        migrations.add(new TableUpgrades108.Upgrade(108));
        migrations.add(MusicCloudTable.migrationAddLocalFileHash(109));
        migrations.add(new PersonalRecommendSongTable.CreateTable(110));
        migrations.add(LocalMusicFeeStatusTable.toVersion111(111));
        migrations.add(new UpgradeToVersion112(112));
        migrations.add(MusicCloudTable.migrationAddFileName(113));
        migrations.add(LocalMusicTable.toVersion114(114));
        migrations.add(FileContract.toVersion115(115));
        migrations.add(TableUpgrades40.toVersion116(116));
        migrations.add(LocalMusicTable.toVersion117(117));
        migrations.add(RecentPlayStatisticsTable.toVersion118(118));
        migrations.add(PersonalFmSettingSongTable.toVersion119(119));
        migrations.add(PersonalFmSettingSongTable.toVersion120(120));
        migrations.add(LocalMusicTable.toVersion121(121));
        migrations.add(IntelligentMatchTable.createTable(122));
        migrations.add(new UpgradeToVersion123(123));
        migrations.add(new UpgradeToVersion125(125));
        migrations.add(new UpgradeToVersion126(126));
        migrations.add(AuthorIdContract.getMigration(127));
        migrations.add(BlueAdTable.createTable(128));
        migrations.add(LocalMusicFeeStatusTable.toVersion129(129));
        migrations.add(LocalMusicTable.toVersion130(130));
        migrations.add(LocalMusicFeeStatusTable.toVersion131(131));
        migrations.add(LocalMusicFeeStatusTable.toVersion132(132));
        migrations.add(MusicCloudTable.migrationAddNewMixId(133));
        migrations.add(LocalFolderTable.createTable(134));
        migrations.add(ProgramFollowTable.createTableMigration(135));
        migrations.add(BlueAdTable.addTosvipColumn(136));
        migrations.add(ShortVideoHistoryTable.createTable(137));
        // Version 138 has two entries from different owners: UpgradeToVersion5's static factory
        // and a UserInfoRelationContract migration.
        migrations.add(UpgradeToVersion5.toVersion138(138));
        migrations.add(UserInfoRelationContract.createVipTypeMigration(138));
        migrations.add(TableUpgrades139.toVersion139(139));
        migrations.add(LocalMusicFeeStatusTable.toVersion140(140));
        migrations.add(ShortVideoHistoryTable.addVideoIdColumn(141));
        migrations.add(ShortVideoHistoryTable.addMixIdColumn(142));
        migrations.add(ShortVideoHistoryTable.addCreateTimeColumn(143));
        migrations.add(TableUpgrades144.toVersion144(144));
        migrations.add(TableUpgrades145.toVersion145(145));
        migrations.add(LocalAlbumTable.toVersion146(146));
        migrations.add(SearchRecommendTable.createTable(147));
        migrations.add(SearchHistoryTable.createTable(148));
        migrations.add(LyricListTable.toVersion149(149));
        migrations.add(LyricListTable.toVersion150(150));
        migrations.add(TableUpgrades152.toVersion152(152));
        migrations.add(TableUpgrades153.toVersion153(153));
        migrations.add(TableUpgrades14.toVersion154(154));
        migrations.add(new UpgradeToVersion155(155));
        migrations.add(TableUpgrades156.toVersion156(156));
        // Version 163 is placed before the 157 to 162 entries that follow it.
        migrations.add(FollowUserTable.createTable(163));
        migrations.add(DownloadFontTable.toVersion157(157));
        migrations.add(SearchRecommendTable.addTabNameColumn(158));
        migrations.add(SearchRecommendTable.addTabPositionColumn(159));
        migrations.add(SearchRecommendTable.addIntroColumn(160));
        migrations.add(SearchRecommendTable.addPositionColumn(161));
        migrations.add(SearchRecommendTable.addIconTypeColumn(162));
        // TaskMetricsTable contributes three entries (164, 209, 210); the table's creation and its
        // later column additions are separate migrations.
        migrations.add(TaskMetricsTable.createTableMigration(164));
        migrations.add(AudiobookListenTable.createTableMigration(165));
        migrations.add(FileContract.toVersion166(166));
        migrations.add(LocalAudioProgramTable.createTable(167));
        migrations.add(ProgramInfoTable.createTableMigration(168));
        migrations.add(TableUpgrades145.toVersion169(169));
        migrations.add(ProgramFollowTable.migrationAddSpecialTag(170));
        migrations.add(SingerShareTable.createTable(171));
        migrations.add(ShortVideoHistoryTable.addCountColumn(172));
        migrations.add(ShortVideoHistoryTable.addRowIdColumn(173));
        migrations.add(TableUpgrades153.toVersion174(174));
        migrations.add(TableUpgrades153.toVersion175(175));
        migrations.add(new UpgradeToVersion176(176));
        migrations.add(TableUpgrades177.toVersion177(177));
        migrations.add(new UpgradeToVersion178(178));
        migrations.add(ProgramFeeStatusTable.createTable(179));
        migrations.add(new UpgradeToVersion180(180));
        migrations.add(LyricListTable.toVersion181(181));
        migrations.add(ShortVideoRedTable.createTable(182));
        migrations.add(LocalPlaylistTable.createTable(183));
        migrations.add(LocalFilePlaylistTable.createTable(184));
        migrations.add(FileContract.toVersion185(185));
        migrations.add(TableUpgrades40.toVersion186(186));
        migrations.add(new VideoRecStatisContract.VideoRecStatisTable(187));
        migrations.add(AdShowLogTable.createTable(188));
        migrations.add(new UpgradeToVersion189(189));
        migrations.add(new UpgradeToVersion190(190));
        migrations.add(ProgramFollowTable.migrationAddIsPublish(191));
        migrations.add(UserInfoRelationContract.createKqTalentMigration(192));
        migrations.add(PersonalRecommendSongTable.addSourceColumn(193));
        migrations.add(PlaylistOperateTable.getPlaylistOperateMigration(194));
        // A second nested Upgrade from TableUpgrades177, at 195, separate from its static
        // toVersion177 entry at 177.
        migrations.add(new TableUpgrades177.Upgrade(195));
        migrations.add(UserInfoRelationContract.createLevelTypeMigration(196));
        migrations.add(ProgramFollowTable.migrationAddNewChapterCount(197));
        migrations.add(ZhConvertContract.createTableMigration(198));
        migrations.add(LocalMusicTable.toVersion199(199));
        migrations.add(PlaylistSongTable.getAudioTypeMigration(200));
        migrations.add(PlaylistOperateTable.getAudioTypeMigration(201));
        migrations.add(SearchRecommendTable.addExtraColumn(202));
        migrations.add(PersonalRecommendSongTable.addZtcmarkColumn(203));
        migrations.add(FileContract.toVersion204(204));
        migrations.add(TableUpgrades144.toVersion205(205));
        migrations.add(new TableUpgrades206.Upgrade(206));
        migrations.add(RadioRecentPlayTable.createTable(207));
        // Version 216 is listed before 208 to 215.
        migrations.add(MusicCloudTable.migrationAddExtParams(216));
        migrations.add(LimitTimeTaskColumns.createTableSpec(208));
        migrations.add(TaskMetricsTable.seriesTypeMigration(209));
        migrations.add(TaskMetricsTable.endTimeMigration(210));
        migrations.add(ProgramFollowTable.migrationAddMineBarTabClick(211));
        migrations.add(ProgramFollowTable.migrationAddMineSubscriberTabClick(212));
        migrations.add(SingerInfoTable.createTable(213));
        migrations.add(FollowTaskSingerTable.createTable(214));
        migrations.add(ProgramRecStatisTable.createTable(215));
        migrations.add(LyricScoreTable.createTable(217));
        migrations.add(LyricListTable.toVersion218(218));
        migrations.add(PersonalRecommendSongTable.addSingerInfosColumn(219));
        migrations.add(FileContract.toVersion220(220));
        // Version 222 is listed before 221.
        migrations.add(PlayRateContract.createTable(222));
        migrations.add(AIReadRecordTable.createTableMigration(221));
        migrations.add(TableUpgrades223.toVersion223(223));
        migrations.add(UserInfoRelationContract.createPublishListMigration(224));
        migrations.add(ProgramTagsTable.createTable(225));
        migrations.add(PlaylistSongTable.getCopyrightStatusMigration(226));
        return migrations;
    }

    /**
     * Called only from the private constructor, so in practice it runs once per process.
     */
    private void enableDbSetting() {
        MiniAppStackManager.getInstance().setDbSettingEnabled(true);
    }

    /**
     * Receives the raw SQLiteDatabase instead of a DatabaseWrapper, so these statements bypass the
     * wrapper and its SqlMonitor.
     */
    @Override
    public void onRestore(SQLiteDatabase database) {
        // The literal is concatenated straight into the SQL string. The insert sets only hashValue
        // and leaves every other column of the songs table at its default or NULL.
        String checkSaveSql = "insert into " + "kugou_songs" + "(" + "hashValue" + ") values('" +
                "00000000000000000000000000000000" + "');";
        // The delete matches by the same literal, so it removes every row carrying that hashValue,
        // not only the row just inserted.
        String releaseLockSql = "delete from " + "kugou_songs" + " where " + "hashValue" + " = '" +
                "00000000000000000000000000000000" + "';";
        // Insert and delete together leave the songs table's rows as they were, yet both are real
        // writes. If the restored database cannot be written, execSQL throws here, before the chat
        // and contact tables are cleared. Because _id uses AUTOINCREMENT, the insert also raises
        // the table's stored sequence, so the next real song gets an id one higher than it
        // otherwise would.
        database.execSQL(checkSaveSql);
        database.execSQL(releaseLockSql);
        //聊天表数据
        database.delete("contact_friend_notification_message", null, null);
        database.delete("kg_contact_register_user", null, null);
        database.delete("msg", null, null);
        database.delete("msg_con", null, null);
        database.delete("msg_extra", null, null);
    }
}
