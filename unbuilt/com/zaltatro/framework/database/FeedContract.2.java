package com.zaltatro.framework.database;

import android.database.Cursor;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.database.BaseDataProvider;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.framework.database.old.DatabaseHelperV4;
import com.zaltatro.framework.database.old.DatabaseHelperV5;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;
import com.zaltatro.framework.download.DownloadFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads download rows into DownloadFile objects and moves data out of the V4 or V5 database files
 * into the kugou_music_phone_v6.db file.
 */
public class FeedContract extends BaseDataProvider {

    private DatabaseHelperV7 writableDb;
    private DatabaseWrapper database = null;

    /**
     * Never returns null. A null cursor, an empty cursor or any failure while reading gives an
     * empty list. The cursor is always closed here, so callers must not touch it afterwards.
     */
    private static List<DownloadFile> read(Cursor cur) {
        List<DownloadFile> DownLoadFileList = null;

        try {
            if (cur != null) {
                // The list is sized from the row count, so a 0-row cursor allocates a 0-capacity
                // list.
                DownLoadFileList = new ArrayList<DownloadFile>(cur.getCount());
                // On an empty cursor isAfterLast is already true, so the loop body never runs.
                cur.moveToFirst();
                while (!cur.isAfterLast()) {

                    DownloadFile file = new DownloadFile();
                    // getColumnIndexOrThrow throws if a column is missing. That exception is
                    // caught below, so one missing column such as "ext5" empties the whole result,
                    // even if the cursor had 3 good rows.
                    file.setId(cur.getLong(cur.getColumnIndexOrThrow("_id")));
                    file.setFilePath(cur.getString(cur.getColumnIndexOrThrow("filePath")));
                    file.setFileName(cur.getString(cur.getColumnIndexOrThrow("fileName")));
                    file.setFileSize(cur.getLong(cur.getColumnIndexOrThrow("fileSize")));
                    file.setHaveRead(cur.getLong(cur.getColumnIndexOrThrow("haveRead")));
                    file.setMimeType(cur.getString(cur.getColumnIndexOrThrow("mimeType")));
                    file.setState(cur.getInt(cur.getColumnIndexOrThrow("state")));
                    file.setKey(cur.getString(cur.getColumnIndexOrThrow("key")));
                    file.setSongHashValue(cur.getString(cur.getColumnIndexOrThrow("songHashValue")));
                    file.setClassId(cur.getInt(cur.getColumnIndexOrThrow("classid")));
                    file.setCountOff(cur.getInt(cur.getColumnIndexOrThrow("countOff")));
                    file.setExt1(cur.getString(cur.getColumnIndexOrThrow("ext1")));
                    file.setExt2(cur.getString(cur.getColumnIndexOrThrow("ext2")));
                    file.setExt3(cur.getString(cur.getColumnIndexOrThrow("ext3")));
                    file.setExt4(cur.getString(cur.getColumnIndexOrThrow("ext4")));
                    file.setExt5(cur.getString(cur.getColumnIndexOrThrow("ext5")));

                    DownLoadFileList.add(file);
                    cur.moveToNext();
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
            // a partly read list is dropped
            DownLoadFileList = null;
        } finally {
            // The cursor is closed on both the normal and the exception path.
            if (cur != null) {
                cur.close();
            }
        }
        // Null here means either that no cursor was given or that reading failed.
        if (DownLoadFileList == null) {
            DownLoadFileList = new ArrayList<>(0);
        }
        return DownLoadFileList;
    }

    private static Map<String, CacheEntry> entries;

    private static class CacheEntry {
        String text;
        boolean flag;
    }

    /**
     * With hasAddDb true the table is taken from the database attached as "newdb" by migrate, so
     * that connection must have it attached. The name is spliced into the SQL as is, so it must be
     * a bare table name. With no WHERE clause every row is removed.
     */
    private static void deleteTable(DatabaseWrapper database, String tabelName, boolean hasAddDb) {
        String str = "";
        if (hasAddDb)
            str = "newdb.";
        database.execSQL("delete from " + str + tabelName);
    }

    /**
     * 老版本数据库升级
     */
    public static void migrate() {
        // Copies the old data into the V6 file at most once: if that file exists it returns at
        // once. The V5 file is preferred over the V4 file, and with neither present nothing is
        // done. All failures are caught and logged, so the caller cannot tell success from
        // failure.
        DatabaseHelperV6 dbHelper = null;
        DatabaseWrapper database = null;

        try {
            dbHelper = new DatabaseHelperV6(KGCommonApplication.getContext());
            final String dbV4 = "/data/data/" + KGCommonApplication.getContext().getPackageName() + "/databases/" + "ShoujiKugouMusic.db";
            final String dbV5 = "/data/data/" + KGCommonApplication.getContext().getPackageName() + "/databases/" + "kugou_music_phone.db";
            final String packageName = KGCommonApplication.getContext().getPackageName();
            // Once this file exists, every later call stops here, so the copy below does not run
            // twice over the same V6 tables.
            File v6 =   new LocalFile("/data/data/" + packageName + "/databases/kugou_music_phone_v6.db");
            if(v6.exists())
            {
                // Returning here goes through finally with database still null, so nothing is
                // ended or closed.
                return ;
            }
            File v4file = new LocalFile(dbV4);
            File file = new LocalFile(dbV5);
            // The V5 file decides the branch. The V4 file is only looked at when no V5 file
            // exists.
            if(!file.exists())
            {
                if (!v4file.exists()) {
                    return;
                }
                if(DebugLog.isDebug){
                    DebugLog.debug("databaseV7", "4 to 6");
                }
                DatabaseHelperV4 v4helper = new DatabaseHelperV4(KGCommonApplication.getContext());
                DatabaseWrapper olddatabase = v4helper.getWrapper();
                olddatabase.close();
                DatabaseWrapper v6database = dbHelper.getWrapper();
                v6database.delete("kugou_songs", null, null);
                v6database.delete("kugou_playlists", null, null);
                v6database.delete("kugou_channellists", null, null);
                v6database.delete("kugou_play_record", null, null);
                v6database.delete("kugou_playlist_songs", null, null);
                v6database.delete("kugou_lyr_offsets", null, null);
                v6database.delete("kugou_download", null, null);
                v6database.delete("kugou_mv_download", null, null);
                v6database.close();
                database = DatabaseWrapper.open(v4file.getPath(), null, 3, SqlMonitor.getDefault());
                // 重新创建标准的balabala表
                dbHelper.onDbCreate(database);
                database.execSQL("attach database '" + KGCommonApplication.getContext().getDatabasePath("kugou_music_phone_v6.db") + "' as newdb");
                final String DATABASE_TABLE_KUGOU_SONGS = "kugou_songs";
                final String DATABASE_TABLE_KUGOU_PLAYLISTS = "kugou_playlists";
                final String DATABASE_TABLE_KUGOU_CHANNELLISTS = "kugou_channellists";
                final String DATABASE_TABLE_KUGOU_PLAY_RECORD = "kugou_play_record";
                final String DATABASE_TABLE_KUGOU_PLAYLIST_SONGS = "kugou_playlist_songs";
                final String DATABASE_TABLE_KUGOU_LYR_OFFSETS = "kugou_lyr_offsets";
                final String DATABASE_TABLE_KUGOU_DOWNLOAD = "kugou_download";
                final String DATABASE_TABLE_KUGOU_MV_DOWNLOAD = "kugou_mv_download";
                final String DATABASE_TABLE_FOCUS = "kugou_application_focus_portion";

                // Each list names columns read from the old table of the same name, so every entry
                // must exist in that table. Songs.getDatabaseName() supplies one column name at
                // run time. The V4 song lists have no "quality" column, unlike the V5 lists
                // further down.
                String [] kugouSongsOldColumns = new String[] {
                        "_id",
                        "sid",
                        "type",
                        "display_name",
                        "trackName",
                        "albumName",
                        "album_id",
                        "track_id",
                        "artistName",
                        "genre",
                        "artist_id",
                        "size",
                        "m4a_size",
                        "m4a_hash",
                        "size_320",
                        "hash_320",
                        "duration",
                        com.zaltatro.framework.database.contract.ProviderContract.Songs.getDatabaseName(),
                        "m4aUrl",
                        "mvHashvalue",
                        "mvtrack",
                        "mvtype",
                        "mv_match_time",
                        "bitrate",
                        "extName",
                        "filePath",
                        "parentPath",
                        "error",
                        "netType",
                        "playCount",
                        "mime_type",
                        "alphabet",
                        "is_delete",
                        "add_date",
                        "modified_date",
                        "sorted_index",
                        "file_pinyin_name",
                        "file_pinyin_name_simple",
                        "file_digit_name",
                        "file_digit_name_simple"
                };
                // Each old table gets its own column list, and copyTableToNewDb is given the list
                // with the table name.
                String [] kugouPlayListsOldColumns = new String[] {
                        "_id",
                        "name",
                        "name",
                        "type",
                        "create_type",
                        "list_id",
                        "weight",
                        "version",
                        "add_date",
                        "modified_date",
                        "status",
                        "userAccount"
                };
                String [] kugouChannelListsOldColumns = new String[] {
                        "_id",
                        "fmid",
                        "fmname",
                        "fmname",
                        "classid",
                        "classname",
                        "classname",
                        "history",
                        "fmtype",
                        "isnew",
                        "isnew",
                        "imageurl",
                        "imageurl",
                        "offset",
                        "offset",
                        "fmorder",
                        "hashvalue",
                        "m4a_hash",
                        "size_320",
                        "hash_320",
                        "m4aurl",
                        "displayname",
                        "trackname",
                        "artistname",
                        "extname",
                        "duration",
                        "bitrate",
                        "value1",
                        "value1",
                        "value2",
                        "value2",
                        "value3",
                        "value3",
                        "add_date",
                        "modified_date"
                };
                String [] kugouPlayRecordOldColumns = new String[] {
                        "_id",
                        "audioid",
                        "type",
                        "position",
                        "duration",
                        "ext1",
                        "ext2",
                        "ext3",
                        "add_date",
                        "modified_date"
                };
                // Unlike the kugou_songs list, this one has the playlist columns playlistid,
                // songid, fileid and playorder. It lacks mv_match_time and sorted_index.
                String [] kugouPlaySongsOldColumns = new String[] {
                        "_id",
                        "sid",
                        "type",
                        "display_name",
                        "trackName",
                        "albumName",
                        "album_id",
                        "track_id",
                        "artistName",
                        "genre",
                        "artist_id",
                        "size",
                        "m4a_size",
                        "m4a_hash",
                        "size_320",
                        "hash_320",
                        "duration",
                        com.zaltatro.framework.database.contract.ProviderContract.Songs.getDatabaseName(),
                        "m4aUrl",
                        "mvHashvalue",
                        "mvtrack",
                        "mvtype",
                        "bitrate",
                        "extName",
                        "filePath",
                        "parentPath",
                        "error",
                        "netType",
                        "playCount",
                        "mime_type",
                        "alphabet",
                        "is_delete",
                        "playlistid",
                        "songid",
                        "fileid",
                        "playorder",
                        "add_date",
                        "modified_date",
                        "file_pinyin_name",
                        "file_pinyin_name_simple",
                        "file_digit_name",
                        "file_digit_name_simple",
                        "downloadStatus"
                };
                String [] kugouLyrOffsetOldColumns = new String[] {
                        "_id",
                        "path",
                        "offset",
                        "ext1",
                        "ext2",
                        "add_date",
                        "modified_date"
                };
                String [] kugouDownloadOldColumns = new String[] {
                        "_id",
                        "key",
                        "filePath",
                        "fileName",
                        "fileSize",
                        "haveRead",
                        "mimeType",
                        "state",
                        "classid",
                        "ext1",
                        "ext2",
                        "ext3",
                        "ext4",
                        "ext5",
                        "add_date",
                        "modified_date",
                        "countOff"
                };
                String [] kugouMvDownloadOldColumns = new String[] {
                        "_id",
                        "fileName",
                        "filePath",
                        "mvHash",
                        "singer",
                        "add_date",
                        "modified_date"
                };
                String [] kugouFocusOldColumns = new String[] {
                        "_id",
                        "_type",
                        "visibility",
                        "play_status",
                        "_from",
                        "is_next",
                        "elapse_time",
                        "add_date",
                        "modified_date"
                };

                // All nine copies share one transaction. An exception in any copy skips
                // setTransactionSuccessful, so the endTransaction in finally rolls back every copy
                // in this branch together.
                database.beginTransaction();
                copyTableToNewDb(database, DATABASE_TABLE_KUGOU_SONGS, kugouSongsOldColumns);
                copyTableToNewDb(database, DATABASE_TABLE_KUGOU_PLAYLISTS, kugouPlayListsOldColumns);
                copyTableToNewDb(database, DATABASE_TABLE_KUGOU_CHANNELLISTS, kugouChannelListsOldColumns);
                copyTableToNewDb(database, DATABASE_TABLE_KUGOU_PLAY_RECORD, kugouPlayRecordOldColumns);
                copyTableToNewDb(database, DATABASE_TABLE_KUGOU_PLAYLIST_SONGS, kugouPlaySongsOldColumns);
                copyTableToNewDb(database, DATABASE_TABLE_KUGOU_LYR_OFFSETS, kugouLyrOffsetOldColumns);
                copyTableToNewDb(database, DATABASE_TABLE_KUGOU_DOWNLOAD, kugouDownloadOldColumns);
                copyTableToNewDb(database, DATABASE_TABLE_KUGOU_MV_DOWNLOAD, kugouMvDownloadOldColumns);
                copyTableToNewDb(database, DATABASE_TABLE_FOCUS, kugouFocusOldColumns);
                database.setTransactionSuccessful();
            }
            else
            {
                if(DebugLog.isDebug)
                {
                    DebugLog.debug("databaseV7", "5 to 6");
                }
                DatabaseHelperV5 v5helper = new DatabaseHelperV5(KGCommonApplication.getContext());
                DatabaseWrapper newdatabase = v5helper.getWrapper();
                newdatabase.close();
                DatabaseWrapper v6database = dbHelper.getWrapper();
                v6database.delete("kugou_songs", null, null);
                v6database.delete("kugou_playlists", null, null);
                v6database.delete("kugou_channellists", null, null);
                v6database.delete("kugou_play_record", null, null);
                v6database.delete("kugou_playlist_songs", null, null);
                v6database.delete("kugou_lyr_offsets", null, null);
                v6database.delete("kugou_download", null, null);
                v6database.delete("kugou_mv_download", null, null);
                // The V5 branch also empties three tables that the V4 branch does not copy:
                // playlist_operate, alarms and artist_follow.
                v6database.delete("kugou_playlist_operate", null, null);
                v6database.delete("kugou_alarms", null, null);
                v6database.delete("kugou_artist_follow", null, null);
                v6database.close();
                // Unlike the V4 branch, this branch does not call onDbCreate on the old file
                // before attaching.
                database = DatabaseWrapper.open(file.getPath(), null, 3, SqlMonitor.getDefault());
                database.execSQL("attach database '" + KGCommonApplication.getContext().getDatabasePath("kugou_music_phone_v6.db") + "' as newdb");
                final String DATABASE_TABLE_KUGOU_SONGS = "kugou_songs";
                final String DATABASE_TABLE_KUGOU_PLAYLISTS = "kugou_playlists";
                final String DATABASE_TABLE_KUGOU_CHANNELLISTS = "kugou_channellists";
                final String DATABASE_TABLE_KUGOU_PLAY_RECORD = "kugou_play_record";
                final String DATABASE_TABLE_KUGOU_PLAYLIST_SONGS = "kugou_playlist_songs";
                final String DATABASE_TABLE_KUGOU_LYR_OFFSETS = "kugou_lyr_offsets";
                final String DATABASE_TABLE_KUGOU_DOWNLOAD = "kugou_download";
                final String DATABASE_TABLE_KUGOU_MV_DOWNLOAD = "kugou_mv_download";
                final String DATABASE_TABLE_FOCUS = "kugou_application_focus_portion";
                final String DATABASE_TABLE_KUGOU_PLAYLIST_OPERATE = "kugou_playlist_operate";
                final String DATABASE_TABLE_KUGOU_ALARMS = "kugou_alarms";
                final String DATABASE_TABLE_KUGOU_ARTIST_FOLLOW = "kugou_artist_follow";

                // The V5 lists add "quality" here and in the playlist songs list, and "mvBitrate"
                // in the MV download list. These columns are read from the V5 file and must exist
                // there.
                String [] kugouSongsOldColumns = new String[] {
                        "_id",
                        "sid",
                        "type",
                        "display_name",
                        "trackName",
                        "albumName",
                        "album_id",
                        "track_id",
                        "artistName",
                        "genre",
                        "artist_id",
                        "size",
                        "m4a_size",
                        "m4a_hash",
                        "size_320",
                        "hash_320",
                        "duration",
                        com.zaltatro.framework.database.contract.ProviderContract.Songs.getDatabaseName(),
                        "m4aUrl",
                        "mvHashvalue",
                        "mvtrack",
                        "mvtype",
                        "mv_match_time",
                        "bitrate",
                        "extName",
                        "filePath",
                        "parentPath",
                        "error",
                        "netType",
                        "playCount",
                        "mime_type",
                        "alphabet",
                        "is_delete",
                        "add_date",
                        "modified_date",
                        "sorted_index",
                        "file_pinyin_name",
                        "file_pinyin_name_simple",
                        "file_digit_name",
                        "file_digit_name_simple",
                        "quality"
                };
                String [] kugouPlayListsOldColumns = new String[] {
                        "_id",
                        "name",
                        "name",
                        "type",
                        "create_type",
                        "list_id",
                        "weight",
                        "version",
                        "add_date",
                        "modified_date",
                        "status",
                        "userAccount"
                };
                String [] kugouChannelListsOldColumns = new String[] {
                        "_id",
                        "fmid",
                        "fmname",
                        "fmname",
                        "classid",
                        "classname",
                        "classname",
                        "history",
                        "fmtype",
                        "isnew",
                        "isnew",
                        "imageurl",
                        "imageurl",
                        "offset",
                        "offset",
                        "fmorder",
                        "hashvalue",
                        "m4a_hash",
                        "size_320",
                        "hash_320",
                        "m4aurl",
                        "displayname",
                        "trackname",
                        "artistname",
                        "extname",
                        "duration",
                        "bitrate",
                        "value1",
                        "value1",
                        "value2",
                        "value2",
                        "value3",
                        "value3",
                        "add_date",
                        "modified_date"
                };
                String [] kugouPlayRecordOldColumns = new String[] {
                        "_id",
                        "audioid",
                        "type",
                        "position",
                        "duration",
                        "ext1",
                        "ext2",
                        "ext3",
                        "add_date",
                        "modified_date"
                };
                String [] kugouPlaySongsOldColumns = new String[] {
                        "_id",
                        "sid",
                        "type",
                        "display_name",
                        "trackName",
                        "albumName",
                        "album_id",
                        "track_id",
                        "artistName",
                        "genre",
                        "artist_id",
                        "size",
                        "m4a_size",
                        "m4a_hash",
                        "size_320",
                        "hash_320",
                        "duration",
                        com.zaltatro.framework.database.contract.ProviderContract.Songs.getDatabaseName(),
                        "m4aUrl",
                        "mvHashvalue",
                        "mvtrack",
                        "mvtype",
                        "bitrate",
                        "extName",
                        "filePath",
                        "parentPath",
                        "error",
                        "netType",
                        "playCount",
                        "mime_type",
                        "alphabet",
                        "is_delete",
                        "playlistid",
                        "songid",
                        "fileid",
                        "playorder",
                        "add_date",
                        "modified_date",
                        "file_pinyin_name",
                        "file_pinyin_name_simple",
                        "file_digit_name",
                        "file_digit_name_simple",
                        "downloadStatus",
                        "quality"
                };
                String [] kugouLyrOffsetOldColumns = new String[] {
                        "_id",
                        "path",
                        "offset",
                        "ext1",
                        "ext2",
                        "add_date",
                        "modified_date"
                };
                String [] kugouDownloadOldColumns = new String[] {
                        "_id",
                        "key",
                        "filePath",
                        "fileName",
                        "fileSize",
                        "haveRead",
                        "mimeType",
                        "state",
                        "classid",
                        "ext1",
                        "ext2",
                        "ext3",
                        "ext4",
                        "ext5",
                        "add_date",
                        "modified_date",
                        "countOff"
                };
                String [] kugouMvDownloadOldColumns = new String[] {
                        "_id",
                        "fileName",
                        "filePath",
                        "mvHash",
                        "singer",
                        "add_date",
                        "modified_date",
                        "mvBitrate"
                };
                String [] kugouPlayListsOperateOldColumns = new String[] {
                        "_id",
                        "type",
                        "songId",
                        "localListId",
                        "serverListId",
                        "playlistName",
                        "hashValue",
                        "duration",
                        "size",
                        "weight",
                        "bitrate",
                        "displayName",
                        "extname",
                        "fileID",
                        "listVersion",
                        "add_date",
                        "modified_date",
                        "useraccount",
                        "status"
                };
                String [] kugouAlarmsOldColumns = new String[] {
                        "_id",
                        "hour",
                        "minutes",
                        "days_of_week",
                        "alarm_time",
                        "enabled",
                        "vibrate",
                        "message",
                        "alert",
                        "times",
                        "interval",
                        "add_date",
                        "modified_date"
                };
                String [] kugouArtistFollowOldColumns = new String[] {
                        "_id",
                        "artist_name",
                        "artist_id",
                        "artist_img_url",
                        "artist_song_count",
                        "artist_mv_count",
                        "artist_album_count",
                        "add_date",
                        "modified_date"
                };
                String [] kugouFocusOldColumns = new String[] {
                        "_id",
                        "_type",
                        "visibility",
                        "play_status",
                        "_from",
                        "is_next",
                        "elapse_time",
                        "add_date",
                        "modified_date"
                };

                // All twelve copies share one transaction and either commit together or roll back
                // together in finally.
                database.beginTransaction();
                copyTableToNewDb(database, DATABASE_TABLE_KUGOU_SONGS, kugouSongsOldColumns);
                copyTableToNewDb(database, DATABASE_TABLE_KUGOU_PLAYLISTS, kugouPlayListsOldColumns);
                copyTableToNewDb(database, DATABASE_TABLE_KUGOU_CHANNELLISTS, kugouChannelListsOldColumns);
                copyTableToNewDb(database, DATABASE_TABLE_KUGOU_PLAY_RECORD, kugouPlayRecordOldColumns);
                copyTableToNewDb(database, DATABASE_TABLE_KUGOU_PLAYLIST_SONGS, kugouPlaySongsOldColumns);
                copyTableToNewDb(database, DATABASE_TABLE_KUGOU_LYR_OFFSETS, kugouLyrOffsetOldColumns);
                copyTableToNewDb(database, DATABASE_TABLE_KUGOU_DOWNLOAD, kugouDownloadOldColumns);
                copyTableToNewDb(database, DATABASE_TABLE_KUGOU_MV_DOWNLOAD, kugouMvDownloadOldColumns);
                copyTableToNewDb(database, DATABASE_TABLE_KUGOU_PLAYLIST_OPERATE, kugouPlayListsOperateOldColumns);
                copyTableToNewDb(database, DATABASE_TABLE_KUGOU_ALARMS, kugouAlarmsOldColumns);
                copyTableToNewDb(database, DATABASE_TABLE_KUGOU_ARTIST_FOLLOW, kugouArtistFollowOldColumns);
                copyTableToNewDb(database, DATABASE_TABLE_FOCUS, kugouFocusOldColumns);
                database.setTransactionSuccessful();
            }

        } catch (Exception e) {
            // The message is only logged in debug builds. The exception itself is always logged,
            // then swallowed.
            if (DebugLog.isDebug)
                DebugLog.debugMessage("数据库数据恢复异常----" + e.getMessage());
            DebugLog.logException(e);
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached. Otherwise it
            // undoes all copies of the branch. Closing the connection also drops the "newdb"
            // attachment.
            if (database != null) {
                database.endTransaction();
                database.close();
                database = null;
            }
        }
    }



    /**
     * Returns the _id of a row in the V6 kugou_songs table whose column TableNames.keyColumn()
     * equals gumi. It needs a connection with the V6 file attached as "newdb". It returns -1 when
     * no row matches or the query fails, so a real _id of -1 would look the same as "not found".
     */
    private static long findNewSongId(String gumi, DatabaseWrapper database) {
        StringBuffer sqlBf = new StringBuffer();
        sqlBf.append("SELECT ").append("_id").append(" FROM ").append("newdb.").append("kugou_songs").append(" WHERE ").append(TableNames.keyColumn()).append("=?");
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sqlBf.toString(), new String[] { gumi });
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // With several matching rows, the first row the cursor yields is used. The query
                // has no ORDER BY, so which row that is is not fixed.
                return cursor.getLong(0);
            }
        } catch (Exception ex) {
            // a failed lookup is reported as -1
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return -1L;
    }

    /**
     * The "file" table has no "newdb." prefix, so it is read from the database the connection
     * itself opened. The path must match filepath exactly. It returns -1 when there is no match or
     * the query fails.
     */
    private static long findFileId(String path, DatabaseWrapper database) {
        StringBuffer sqlBf = new StringBuffer();
        sqlBf.append("SELECT ").append("fileid").append(" FROM ").append("file").append(" WHERE ").append("filepath").append("=? ");
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sqlBf.toString(), new String[] { path });
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                return cursor.getLong(0);
            }
        } catch (Exception ex) {
            // a failed lookup is reported as -1
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return -1L;
    }

    /**
     * Looks up songid in the V6 localmusic table, which needs "newdb" attached. It returns -1 when
     * there is no match or the query fails.
     */
    private static long findSongIdByFileId(long fileid, DatabaseWrapper database) {
        StringBuffer sqlBf = new StringBuffer();
        sqlBf.append("SELECT ").append("songid").append(" FROM ").append("newdb.").append("localmusic").append(" WHERE ").append("fileid").append("=?");
        Cursor cursor = null;
        try {
            // The id is bound as text, for example 42 becomes "42".
            cursor = database.rawQuery(sqlBf.toString(), new String[] { "" + fileid});
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                return cursor.getLong(0);
            }
        } catch (Exception ex) {
            // a failed lookup is reported as -1
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return -1L;
    }

}
