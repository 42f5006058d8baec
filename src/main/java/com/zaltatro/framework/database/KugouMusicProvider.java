/*
 * Serves the app's music data as an Android content provider. A static UriMatcher maps each path
 * under ProviderContract.contentAuthority to an int code, and getType2, query, insert, update and
 * delete each switch on that code. The switch picks a table or MIME type and, for paths ending in
 * a number, an _id filter. openDatabase must run before any of them: it stores the Context used
 * for resolvers and file paths, and it builds the v6 helper that every data method goes through.
 * On first run it also fills the v6 file from an older database file by attaching v6 and copying
 * each table with INSERT … SELECT; writes stamp timestamp columns the caller left out, and most
 * changes are announced through the ContentResolver.
 */
package com.zaltatro.framework.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.common.database.BaseDataProvider;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.framework.database.contract.ProviderContract;
import com.zaltatro.framework.database.old.DatabaseHelperV4;
import com.zaltatro.framework.database.old.DatabaseHelperV5;
import com.zaltatro.framework.database.wrapper.DatabaseAccessor;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

import java.io.File;

/**
 * Routing lives in the static matcher plus one switch per method. A new path therefore needs a
 * constant, an addURI entry, and a case in each method that should serve it. A code left out of a
 * method's switch reaches that method's default branch and fails there with
 * IllegalArgumentException.
 */
public class KugouMusicProvider extends BaseDataProvider {
	
	/** 歌曲的列表 **/
	public static final int URI_SONGS = 15;
	/**
	 * Code for "songs/#". The trailing number is read as the row _id through ContentUris.parseId
	 * and joined with any caller selection using AND.
	 */
	public static final int URI_SONG_ID_MATCH = 16;
	/** 批量bulkInsert songs使用的uri **/
	private static final int URI_BATCH_SONGS = 23;
	
	/** 播放列表 **/
	public static final int URI_PLAYLISTS = 1;
	/**
	 * Code for "playlists/#". Query, update and delete narrow the playlist table to the single row
	 * whose _id is the last path segment.
	 */
	public static final int URI_PLAYLIST_ID_MATCH = 2;
	
	/** 本地音乐的列表 **/
	public static final int URI_LOCAL_SONGS = 5;
	/**
	 * Code for "localsongs/#". getType2 returns the item form of the localsong MIME type for it.
	 */
	public static final int URI_LOCALSONGS_ID_MATCH = 6;
	
	/** 播放列表歌曲 **/
	public static final int URI_PLAYLISTSONGS = 7;
	/** 批量bulkInsert playlistsongs使用的uri **/
	private static final int URI_BATCH_PLAYLISTSONGS = 24;
	/**
	 * Private, yet registered for "playlistsongs/#". Query, update and delete handle it as a
	 * single-row _id filter on the playlist-songs table.
	 */
	private static final int URI_PLAYLISTSONGS_ID_MATCH = 8;
	/** 播放记录的列表 **/
	public static final int URI_PLAYRECORDS = 17;
	/**
	 * Code for "playrecords/#". Its MIME types use the statistical prefix rather than the media
	 * one, and insert builds its result URI from PlayRecords.statisticalUri.
	 */
	public static final int URI_PLAYRECORD_ID_MATCH = 18;
	/** fm的列表 **/
	public static final int URI_CHANNELLISTS = 19;
	/**
	 * Code for "channellists/#". It is handled like the other id codes: an _id filter, with _id as
	 * the default sort.
	 */
	public static final int URI_CHANNELLISTS_ID_MATCH = 20;
	
	/**
	 * Code for the "lyroffsets" collection. Query sorts it by _id unless the caller supplies an
	 * order.
	 */
	public static final int URI_LYROFFSETS = 9;
	/**
	 * Code for "lyroffsets/#". The path number becomes an _id condition in query, update and
	 * delete.
	 */
	public static final int URI_LYROFFSETS_ID_MATCH = 10;
	
	/** 下载的列表 **/
	public static final int URI_DOWNLOAD= 21;
	/**
	 * Code for "downloads/#". It is served by query, update and delete; insert only accepts the
	 * collection form "downloads".
	 */
	public static final int URI_DOWNLOAD_ID_MATCH = 22;
	
	/**mv下载**/
	private static final int URI_MV_DOWNLOAD = 25;
	/**
	 * Private, but matched and served exactly like the public id codes for "mv_downloads/#".
	 */
	private static final int URI_MV_DOWNLOAD_ID_MATCH = 26;
	
	/**播放列表操作**/
	private static final int URI_PLAYLIST_OPERATE = 28;
	/**
	 * Code for "playlist_operate/#". Unlike most id codes, insert's first switch accepts it, but
	 * insert's second switch has no case for it.
	 */
	private static final int URI_PLAYLIST_OPERATE_ID_MATCH = 29;
	
	/**闹钟**/
    public static final int URI_ALARMS = 30;
    /**
     * Code for "alarms/#". Insert's first switch accepts it, but only the collection code "alarms"
     * has an insert case.
     */
    public static final int URI_ALARMS_ID_MATCH = 31;
    
    /* 艺人表、订阅表 */
    public static final int URI_ARTIST_FOLLOW = 32;
	/**
	 * Matched by "artist_follow/#". The constant name drops the FOLLOW part, so search for
	 * URI_ARTIST_ID_MATCH when tracing this path.
	 */
	public static final int URI_ARTIST_ID_MATCH = 33;
	
	/**
	 * Code for "subscribe". Queries on it and on its id form sort by add_date unless the caller
	 * gives an order.
	 */
	public static final int URI_SUBSCRIBE = 34;
	/**
	 * Code for "subscribe/#". The path number is turned into an "_id=" condition ahead of, or
	 * after, the caller's selection depending on the method.
	 */
	public static final int URI_SUBSCRIBE_ID_MATCH = 35;
	
	/* 全屏头像表 */
	public static final int URI_FULL_SCREEN_AVATAR = 36;
	/**
	 * Code for "full_screen_avatar/#". Its default query order is add_date, as for the collection
	 * code.
	 */
	public static final int URI_FULL_SCREEN_AVATAR_ID_MATCH = 37;
	
	/**
	 * Private codes for "thirddownloadsongs", yet every data method serves them. Query orders them
	 * by add_date unless the caller supplies an order.
	 */
	private static final int URI_THIRD_DOWNLOAD_SONGS = 38;
	/**
	 * Id form of the third-download path. It is served by query, update and delete with an "_id="
	 * filter.
	 */
	private static final int URI_THIRD_DOWNLOAD_SONGS_ID_MATCH = 39;
	
	/**
	 * 程序活跃时段统计表
	 */
	public static final int URI_APPLICATION_FOCUS = 42;
	/**
	 * Code for "applicationfocus/#". The backing table is filled from both older database layouts
	 * during migration.
	 */
	public static final int URI_APPLICATION_FOCUS_ID_MATCH = 43;
	
	/**
	 * Assigned once in openDatabase. Query, insert, update and delete dereference it without a
	 * null check, so calling them before openDatabase throws NullPointerException. getDatabase
	 * hands out this same instance.
	 */
	protected DatabaseHelperV6 dbHelper;
	
	/**
	 * Shared by all instances and filled once by the static block below. match returns
	 * UriMatcher.NO_MATCH for any unregistered path, and each switch in this class sends that to
	 * its default branch.
	 */
	public static final UriMatcher uriMatcher;
	
	/**
	 * Set only by openDatabase. getAppContext returns it for the package name, getDatabasePath and
	 * ContentResolver notifications.
	 */
	private Context context;

	static {
		// Using NO_MATCH as the root code means a URI carrying only the authority matches nothing.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// In each pattern "#" matches exactly one numeric segment. For example, "playlists/12"
		// yields URI_PLAYLIST_ID_MATCH, while "playlists/abc" or "playlists/12/x" yields NO_MATCH
		// and is rejected.
		uriMatcher.addURI(ProviderContract.contentAuthority,
				"playlists", URI_PLAYLISTS);
		uriMatcher.addURI(ProviderContract.contentAuthority,
				"playlists/#", URI_PLAYLIST_ID_MATCH);
		uriMatcher.addURI(ProviderContract.contentAuthority,
				"songs", URI_SONGS);
		uriMatcher.addURI(ProviderContract.contentAuthority,
				"songs/#", URI_SONG_ID_MATCH);
		// The batch paths write to the same tables as "songs" and "playlistsongs", but only insert
		// handles them. getType2, query, update and delete throw for these codes.
		uriMatcher.addURI(ProviderContract.contentAuthority,
				"batchsongs", URI_BATCH_SONGS);
		
		uriMatcher.addURI(ProviderContract.contentAuthority,
				"localsongs", URI_LOCAL_SONGS);
		uriMatcher.addURI(ProviderContract.contentAuthority,
				"localsongs/#", URI_LOCALSONGS_ID_MATCH);
		
		uriMatcher.addURI(ProviderContract.contentAuthority,
				"playlistsongs", URI_PLAYLISTSONGS);
		// This path reaches the playlist-songs table through insert without the per-row
		// notifyChange that "playlistsongs" triggers.
		uriMatcher.addURI(ProviderContract.contentAuthority,
				"batchplaylistsongs", URI_BATCH_PLAYLISTSONGS);
		uriMatcher.addURI(ProviderContract.contentAuthority,
				"playlistsongs/#", URI_PLAYLISTSONGS_ID_MATCH);
		
		uriMatcher.addURI(ProviderContract.contentAuthority,
				"playrecords", URI_PLAYRECORDS);
		uriMatcher.addURI(ProviderContract.contentAuthority,
				"playrecords/#", URI_PLAYRECORD_ID_MATCH);
		
		uriMatcher.addURI(ProviderContract.contentAuthority,
				"channellists", URI_CHANNELLISTS);
		uriMatcher.addURI(ProviderContract.contentAuthority,
				"channellists/#", URI_CHANNELLISTS_ID_MATCH);
		
		uriMatcher.addURI(ProviderContract.contentAuthority,
				"lyroffsets", URI_LYROFFSETS);
		uriMatcher.addURI(ProviderContract.contentAuthority,
				"lyroffsets/#", URI_LYROFFSETS_ID_MATCH);
		
		uriMatcher.addURI(ProviderContract.contentAuthority,
				"downloads", URI_DOWNLOAD);
		uriMatcher.addURI(ProviderContract.contentAuthority,
				"downloads/#", URI_DOWNLOAD_ID_MATCH);

		uriMatcher.addURI(ProviderContract.contentAuthority,
				"mv_downloads", URI_MV_DOWNLOAD);
		uriMatcher.addURI(ProviderContract.contentAuthority,
				"mv_downloads/#",URI_MV_DOWNLOAD_ID_MATCH);
		
		uriMatcher.addURI(ProviderContract.contentAuthority,
				"playlist_operate", URI_PLAYLIST_OPERATE);
		uriMatcher.addURI(ProviderContract.contentAuthority,
				"playlist_operate/#",URI_PLAYLIST_OPERATE_ID_MATCH);
		
		 uriMatcher.addURI(ProviderContract.contentAuthority,
	                "alarms", URI_ALARMS);
		 uriMatcher.addURI(ProviderContract.contentAuthority,
	                "alarms/#", URI_ALARMS_ID_MATCH);
		 
		 
		/** 艺人表，订阅表 **/
		uriMatcher.addURI(ProviderContract.contentAuthority,
	                "artist_follow", URI_ARTIST_FOLLOW);
		uriMatcher.addURI(ProviderContract.contentAuthority,
					"artist_follow/#", URI_ARTIST_ID_MATCH);
		uriMatcher.addURI(ProviderContract.contentAuthority,
	                "subscribe", URI_SUBSCRIBE);
		uriMatcher.addURI(ProviderContract.contentAuthority,
				    "subscribe/#", URI_SUBSCRIBE_ID_MATCH);
		
		/** 全屏头像表 **/
		uriMatcher.addURI(ProviderContract.contentAuthority,
                "full_screen_avatar", URI_FULL_SCREEN_AVATAR);
	    uriMatcher.addURI(ProviderContract.contentAuthority,
	                "full_screen_avatar/#", URI_FULL_SCREEN_AVATAR_ID_MATCH);
	      
	    uriMatcher.addURI(ProviderContract.contentAuthority,
				"thirddownloadsongs", URI_THIRD_DOWNLOAD_SONGS);
	    uriMatcher.addURI(ProviderContract.contentAuthority,
		                "thirddownloadsongs/#", URI_THIRD_DOWNLOAD_SONGS_ID_MATCH);
	    
	    /** 程序活跃时段统计表 **/
		uriMatcher.addURI(ProviderContract.contentAuthority,
				"applicationfocus",URI_APPLICATION_FOCUS);
		uriMatcher.addURI(ProviderContract.contentAuthority,
				"applicationfocus/#",URI_APPLICATION_FOCUS_ID_MATCH);
	}
	
	/**
	 * Returns null until openDatabase has stored a context, so every caller of this helper depends
	 * on that call coming first.
	 */
	private Context getAppContext() {
		return this.context;
	}

	/**
	 * Stores the context and builds the v6 helper, then returns at once if the v6 file exists.
	 * Otherwise it copies rows from the older file it finds: the V4 path when only the old-name
	 * file exists, the V5 path when the new-name file exists. Any exception during the copy is
	 * logged and swallowed, and the source connection is closed in finally. The method returns
	 * true whenever it returns, because dbHelper is set before the try.
	 */
	@Override
	public boolean openDatabase(Context context) {
		this.context = context;
		this.dbHelper = new DatabaseHelperV6(getAppContext());
		
		DatabaseWrapper dbWrapper = null;
		
		try {
			// Both legacy files live in the app's private databases directory, built from the
			// package name. The first is the older layout that the V4 branch reads.
			String dbFilePath = "/data/data/"
					+ getAppContext().getPackageName() + "/databases/"
					+ "ShoujiKugouMusic.db"; // 数据库文件旧路径
			// The newer legacy file, read by the V5 branch. Its presence alone decides that
			// branch, whatever the old-name file holds.
			String dbFilePathNew = "/data/data/"
					+ getAppContext().getPackageName() + "/databases/"
					+ "kugou_music_phone.db"; // 数据库文件新路径
			
			String packName = getAppContext().getPackageName();
			
			// 没有新表时，数据需要从老表中导出
			File file = new LocalFile("/data/data/" + packName
					+ "/databases/kugou_music_phone_v6.db");
			// An existing v6 file is taken to mean the migration is done, and nothing below runs.
			// dbHelper.getWritableDatabase() in either branch creates the v6 file before any row is
			// copied. A migration that throws part way therefore does not run again on the next
			// start.
			if (file.exists()) {
				// The finally block still runs on this return; dbWrapper is null here, so nothing
				// is closed.
				return true;
			}

			// For example, with both legacy files present the first condition fails on dbNew and
			// the V5 branch runs. With neither present no branch runs and nothing is copied.
			File db = new LocalFile(dbFilePath);
			File dbNew = new LocalFile(dbFilePathNew);
			if ((!dbNew.exists()) && (db.exists())) {
				// 老版数据结构升级
				new DatabaseHelperV4(getAppContext()).getWritableDatabase().close();
				// Opening the v6 helper writable creates the v6 file. The listed target tables are
				// then emptied so the INSERT … SELECT below does not meet rows already in them.
				DatabaseWrapper dbNew1 = dbHelper.getWritableDatabase();
				String str1 = "kugou_songs";
				String str2 = "kugou_playlists";
				String str3 = "kugou_channellists";
				String str4 = "kugou_play_record";
				String str5 = "kugou_playlist_songs";
				String str6 = "kugou_lyr_offsets";
				String str7 = "kugou_download";
				String str8 = "kugou_mv_download";
				dbNew1.delete(str1, null, null);
				dbNew1.delete(str2, null, null);
				dbNew1.delete(str3, null, null);
				dbNew1.delete(str4, null, null);
				dbNew1.delete(str5, null, null);
				dbNew1.delete(str6, null, null);
				dbNew1.delete(str7, null, null);
				dbNew1.delete(str8, null, null);

				// The v6 handle is closed before the legacy file is opened, so the copy reaches v6
				// only through the attach below.
				dbNew1.close();
				// The source connection is kept in dbWrapper so the finally block closes it on
				// success or failure; closing it also drops the attached newdb.
				dbWrapper = DatabaseWrapper.openDatabase(db.getPath(), null,
						3, SqlMonitor.getDefault());

				// Runs the v6 helper's create step against the legacy connection before anything
				// is attached or copied.
				dbHelper.onDbCreate(dbWrapper);
				String str9 = "kugou_application_focus_portion";

				// 附加 v6 到 v4 中, 为了复制所有v4的数据给v6
				{
					// The v6 path comes from getDatabasePath and is wrapped in single quotes. The
					// alias newdb is what copyTable prefixes to each target table, so this attach
					// must run before any copyTable call.
					String nweDb = "attach database '"
							+ getAppContext().getDatabasePath(
									"kugou_music_phone_v6.db")
							+ "' as newdb";
					dbWrapper.execSQL(nweDb);
					// Each array names columns that must exist in both the source and the target
					// table. copyTable uses one list for the INSERT target and the SELECT, so a
					// name missing from either side makes that table's statement fail.
					// ProviderContract.Songs.getDatabaseName() supplies one column name at run
					// time.
					String[] tableColumns1 = { "_id", "sid", "type",
							"display_name", "trackName", "albumName",
							"album_id", "track_id", "artistName", "genre",
							"artist_id", "size", "m4a_size", "m4a_hash",
							"size_320", "hash_320", "duration",
							ProviderContract.Songs.getDatabaseName(), "m4aUrl",
							"mvHashvalue", "mvtrack", "mvtype", "mv_match_time",
							"bitrate", "extName", "filePath", "parentPath",
							"error", "netType", "playCount", "mime_type",
							"alphabet", "is_delete", "add_date", "modified_date",
							"sorted_index","file_pinyin_name","file_pinyin_name_simple","file_digit_name","file_digit_name_simple"};

					String[] tableColumns2 = { "_id", "name", "name", "type",
							"create_type", "list_id", "weight", "version",
							"add_date", "modified_date", "status", "userAccount" };
					String[] tableColumns3 = { "_id", "fmid", "fmname",
							"fmname", "classid", "classname", "classname",
							"history", "fmtype", "isnew", "isnew", "imageurl",
							"imageurl", "offset", "offset", "fmorder",
							"hashvalue", "m4a_hash", "size_320", "hash_320",
							"m4aurl", "displayname", "trackname", "artistname",
							"extname", "duration", "bitrate", "value1",
							"value1", "value2", "value2", "value3", "value3",
							"add_date", "modified_date" };

					String[] tableColumns4 = { "_id", "audioid", "type",
							"position", "duration", "ext1", "ext2", "ext3",
							"add_date", "modified_date" };

					// The playlist-songs list repeats the song columns and adds playlistid,
					// songid, fileid and playorder, which link each row to its playlist.
					String[] tableColumns5 = { "_id", "sid", "type",
							"display_name", "trackName", "albumName",
							"album_id", "track_id", "artistName", "genre",
							"artist_id", "size", "m4a_size", "m4a_hash",
							"size_320", "hash_320", "duration",
							ProviderContract.Songs.getDatabaseName(), "m4aUrl",
							"mvHashvalue", "mvtrack", "mvtype", "bitrate",
							"extName", "filePath", "parentPath", "error",
							"netType", "playCount", "mime_type", "alphabet",
							"is_delete", "playlistid", "songid", "fileid",
							"playorder", "add_date", "modified_date" ,"file_pinyin_name"
								,"file_pinyin_name_simple","file_digit_name","file_digit_name_simple","downloadStatus"};

					String[] tableColumns6 = { "_id", "path", "offset", "ext1",
							"ext2", "add_date", "modified_date" };
					String[] tableColumns7 = { "_id", "key", "filePath",
							"fileName", "fileSize", "haveRead", "mimeType",
							"state", "classid", "ext1", "ext2", "ext3", "ext4",
							"ext5", "add_date", "modified_date", "countOff" };
					String[] tableColumns8 = { "_id", "fileName", "filePath",
							"mvHash", "singer", "add_date", "modified_date" };
					String[] tableColumns9 = { "_id", "_type", "visibility",
							"play_status", "_from", "is_next", "elapse_time",
							"add_date", "modified_date" };
					// Each copyTable commits its own transaction. If table five fails, tables one
					// to four stay copied in v6, the exception goes to the catch block, and later
					// tables are not copied.
					copyTable(dbWrapper, str1, tableColumns1);
					copyTable(dbWrapper, str2, tableColumns2);
					copyTable(dbWrapper, str3, tableColumns3);
					copyTable(dbWrapper, str4, tableColumns4);
					copyTable(dbWrapper, str5, tableColumns5);
					copyTable(dbWrapper, str6, tableColumns6);
					copyTable(dbWrapper, str7, tableColumns7);
					copyTable(dbWrapper, str8, tableColumns8);
					copyTable(dbWrapper, str9, tableColumns9);
				}
			} else if (dbNew.exists()) {
				// V5 数据库存在
				new DatabaseHelperV5(getAppContext()).getWritableDatabase().close();
				// Again the v6 file is opened writable first, then the target tables listed above
				// are emptied before the copy.
				DatabaseWrapper dbNew1 = dbHelper.getWritableDatabase();
				String str1 = "kugou_songs";
				String str2 = "kugou_playlists";
				String str3 = "kugou_channellists";
				String str4 = "kugou_play_record";
				String str5 = "kugou_playlist_songs";
				String str6 = "kugou_lyr_offsets";
				String str7 = "kugou_download";
				String str8 = "kugou_mv_download";
				String str9 = "kugou_playlist_operate";
				String str10 = "kugou_alarms";
				String str11 = "kugou_artist_follow";
				String str12 = "kugou_application_focus_portion";
				dbNew1.delete(str1, null, null);
				dbNew1.delete(str2, null, null);
				dbNew1.delete(str3, null, null);
				dbNew1.delete(str4, null, null);
				dbNew1.delete(str5, null, null);
				dbNew1.delete(str6, null, null);
				dbNew1.delete(str7, null, null);
				dbNew1.delete(str8, null, null);
				dbNew1.delete(str9, null, null);
				dbNew1.delete(str10, null, null);
				dbNew1.delete(str11, null, null);

				dbNew1.close();
				// Here the source is the new-name legacy file. Unlike the V4 branch, no create
				// step runs on it before the attach.
				dbWrapper = DatabaseWrapper.openDatabase(dbNew.getPath(), null,
						3, SqlMonitor.getDefault());
				// 附加 v6 到 v5 中, 为了复制所有v5的数据给v6
				{
					String sql = "attach database '"
							+ getAppContext().getDatabasePath(
									"kugou_music_phone_v6.db")
							+ "' as newdb";

					dbWrapper.execSQL(sql);

					// The lists in this branch match the V4 ones, with quality added for songs and
					// playlist songs and mvBitrate for MV downloads.
					String[] tableColumns1 = { "_id", "sid", "type",
							"display_name", "trackName", "albumName",
							"album_id", "track_id", "artistName", "genre",
							"artist_id", "size", "m4a_size", "m4a_hash",
							"size_320", "hash_320", "duration",
							ProviderContract.Songs.getDatabaseName(), "m4aUrl",
							"mvHashvalue", "mvtrack", "mvtype", "mv_match_time",
							"bitrate", "extName", "filePath", "parentPath",
							"error", "netType", "playCount", "mime_type",
							"alphabet", "is_delete", "add_date", "modified_date",
							"sorted_index","file_pinyin_name","file_pinyin_name_simple","file_digit_name","file_digit_name_simple","quality"};

					String[] tableColumns2 = { "_id", "name", "name", "type",
							"create_type", "list_id", "weight", "version",
							"add_date", "modified_date", "status", "userAccount" };
					String[] tableColumns3 = { "_id", "fmid", "fmname",
							"fmname", "classid", "classname", "classname",
							"history", "fmtype", "isnew", "isnew", "imageurl",
							"imageurl", "offset", "offset", "fmorder",
							"hashvalue", "m4a_hash", "size_320", "hash_320",
							"m4aurl", "displayname", "trackname", "artistname",
							"extname", "duration", "bitrate", "value1",
							"value1", "value2", "value2", "value3", "value3",
							"add_date", "modified_date" };

					String[] tableColumns4 = { "_id", "audioid", "type",
							"position", "duration", "ext1", "ext2", "ext3",
							"add_date", "modified_date" };

					String[] tableColumns5 = {"_id","sid","type","display_name","trackName","albumName","album_id","track_id","artistName","genre","artist_id",
						"size","m4a_size","m4a_hash","size_320","hash_320","duration",ProviderContract.Songs.getDatabaseName(),"m4aUrl",
						"mvHashvalue","mvtrack","mvtype","bitrate","extName","filePath","parentPath","error","netType","playCount",
						"mime_type","alphabet","is_delete","playlistid","songid","fileid","playorder","add_date","modified_date",
						"file_pinyin_name","file_pinyin_name_simple","file_digit_name","file_digit_name_simple","downloadStatus","quality"};

					String[] tableColumns6 = { "_id", "path", "offset", "ext1",
							"ext2", "add_date", "modified_date" };
					String[] tableColumns7 = { "_id", "key", "filePath",
							"fileName", "fileSize", "haveRead", "mimeType",
							"state", "classid", "ext1", "ext2", "ext3", "ext4",
							"ext5", "add_date", "modified_date", "countOff" };
					String[] tableColumns8 = { "_id", "fileName", "filePath",
							"mvHash", "singer", "add_date", "modified_date",
							"mvBitrate" };
					// The playlist-operate, alarms and artist-follow lists exist only in this
					// branch, so those v6 tables stay empty after a V4 migration.
					String[] tableColumns9 = { "_id", "type", "songId",
							"localListId", "serverListId", "playlistName",
							"hashValue", "duration", "size", "weight",
							"bitrate", "displayName", "extname", "fileID",
							"listVersion", "add_date", "modified_date",
							"useraccount", "status" };
					String[] tableColumns10 = { "_id", "hour", "minutes",
							"days_of_week", "alarm_time", "enabled", "vibrate",
							"message", "alert", "times", "interval",
							"add_date", "modified_date" };

					String[] tableColumns11 = { "_id", "artist_name",
							"artist_id", "artist_img_url", "artist_song_count",
							"artist_mv_count", "artist_album_count",
							"add_date", "modified_date" };

					String[] tableColumns12 = { "_id", "_type", "visibility",
							"play_status", "_from", "is_next", "elapse_time",
							"add_date", "modified_date" };

					// Twelve tables are copied in order, each in its own transaction, through the
					// same attached newdb alias.
					copyTable(dbWrapper, str1, tableColumns1);
					copyTable(dbWrapper, str2, tableColumns2);
					copyTable(dbWrapper, str3, tableColumns3);
					copyTable(dbWrapper, str4, tableColumns4);
					copyTable(dbWrapper, str5, tableColumns5);
					copyTable(dbWrapper, str6, tableColumns6);
					copyTable(dbWrapper, str7, tableColumns7);
					copyTable(dbWrapper, str8, tableColumns8);
					copyTable(dbWrapper, str9, tableColumns9);
					copyTable(dbWrapper, str10, tableColumns10);
					copyTable(dbWrapper, str11, tableColumns11);
					copyTable(dbWrapper, str12, tableColumns12);
				}
			}
			
		} catch (Exception e) {
			// The message is logged only when debug logging is enabled, but the stack trace is
			// printed either way. Nothing is rethrown, so startup continues with whatever v6 holds
			// at that point.
			if (DebugLog.enabled) {
				DebugLog.debug("数据库数据恢复异常----" + e.getMessage());
			}
			DebugLog.printException(e);
		} finally {
			// dbWrapper is non-null only once a legacy file was opened, so the early return and
			// the no-legacy case skip this close.
			if (dbWrapper != null)
				dbWrapper.close();
		}

		// dbHelper is assigned before the try block, so this returns true whenever the method
		// returns normally, even after a logged migration failure.
		return dbHelper != null;
	}

	/**
	 * Joins the column names with commas and copies every row of tableName into the table of the
	 * same name in the attached newdb. For example, {"_id","name"} on table T runs "insert into
	 * newdb.T(_id,name)  select _id,name from T". An empty array would produce "T()" and " select
	 * from", which SQLite rejects.
	 */
	private static void copyTable(DatabaseWrapper dbWrapper, String tableName,
			String[] tableColumns) {
		StringBuffer sb = new StringBuffer();

		// A comma follows every element except the last one. For example, three names give
		// "a,b,c".
		for (int i = 0; i < tableColumns.length; ++i) {
			if (i == tableColumns.length - 1) {
				sb.append(tableColumns[i]);
			} else {
				sb.append(tableColumns[i]);
				sb.append(",");
			}
		}

		// The begin and commit statements wrap the single INSERT, so a table is copied as one
		// unit. When the INSERT throws, the commit is skipped and the exception leaves this
		// method.
		dbWrapper.execSQL("begin transaction");
		dbWrapper.execSQL("insert into newdb." + tableName + "(" + sb.toString() + ") "
				+ " select " + sb.toString() + " from " + tableName);
		dbWrapper.execSQL("commit transaction");
	}

	/**
	 * Maps each matched code to a MIME type: the dir form for collection paths and the item form
	 * for "/#" paths. Batch codes and NO_MATCH fall to the default branch and throw.
	 */
	@Override
	public String getType2(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case URI_PLAYLISTS:
			return "vnd.android.cursor.dir/kugoumedia.playlist";

		case URI_PLAYLIST_ID_MATCH:
			return "vnd.android.cursor.item/kugoumedia.playlist";
			
		case URI_SONGS:
			return "vnd.android.cursor.dir/kugoumedia.song";

		case URI_SONG_ID_MATCH:
			return "vnd.android.cursor.item/kugoumedia.song";
			
		case URI_LOCAL_SONGS:
			return "vnd.android.cursor.dir/kugoumedia.localsong";
			
		case URI_LOCALSONGS_ID_MATCH:
			return "vnd.android.cursor.item/kugoumedia.localsong";
			
		case URI_PLAYLISTSONGS:
			return "vnd.android.cursor.dir/kugoumedia.playlistsong";
			
		case URI_PLAYLISTSONGS_ID_MATCH:
			return "vnd.android.cursor.item/kugoumedia.playlistsong";
		// The play-record and application-focus types use a statistical subtype prefix, while
		// every other type here uses the media prefix.
		case URI_PLAYRECORDS:
			return "vnd.android.cursor.dir/kugoustatistical.playrecord";

		case URI_PLAYRECORD_ID_MATCH:
			return "vnd.android.cursor.item/kugoustatistical.playrecord";
			
		case URI_CHANNELLISTS:
			return "vnd.android.cursor.dir/kugoumedia.channellist";

		case URI_CHANNELLISTS_ID_MATCH:
			return "vnd.android.cursor.item/kugoumedia.channellist";
		
		case URI_LYROFFSETS:
			return "vnd.android.cursor.dir/kugoumedia.lyroffset";

		case URI_LYROFFSETS_ID_MATCH:
			return "vnd.android.cursor.item/kugoumedia.lyroffset";
		
		case URI_DOWNLOAD:
			return "vnd.android.cursor.dir/kugoumedia.download";

		case URI_DOWNLOAD_ID_MATCH:
			return "vnd.android.cursor.item/kugoumedia.download";
			
		case URI_MV_DOWNLOAD:
			return "vnd.android.cursor.dir/kugoumedia.mv_download";
		case URI_MV_DOWNLOAD_ID_MATCH:
			return "vnd.android.cursor.item/kugoumedia.mv_download";
					
		case URI_PLAYLIST_OPERATE:
			return "vnd.android.cursor.dir/kugoumedia.playlist_operate";
		case URI_PLAYLIST_OPERATE_ID_MATCH:	
			return "vnd.android.cursor.item/kugoumedia.playlist_operate";
			
		case URI_ALARMS:
            return "vnd.android.cursor.dir/kugoumedia.alarms";

        case URI_ALARMS_ID_MATCH:
            return "vnd.android.cursor.item/kugoumedia.alarms";
            
        case URI_ARTIST_FOLLOW:
        	return "vnd.android.cursor.dir/kugoumedia.artist_follow";
            
        case URI_ARTIST_ID_MATCH:
        	return "vnd.android.cursor.item/kugoumedia.artist_follow";
        	
        case URI_SUBSCRIBE:
        	return "vnd.android.cursor.dir/kugoumedia.subscribe";
        	
        case URI_SUBSCRIBE_ID_MATCH:
        	return "vnd.android.cursor.item/kugoumedia.subscribe";
        	
        case URI_FULL_SCREEN_AVATAR:
        	return "vnd.android.cursor.dir/kugoumedia.full_screen_avatar";
        	
        case URI_FULL_SCREEN_AVATAR_ID_MATCH:
        	return "vnd.android.cursor.item/kugoumedia.full_screen_avatar";
        	
        case URI_THIRD_DOWNLOAD_SONGS:
        	return "vnd.android.cursor.dir/kugoumedia.thirddownloadsongs";
        	
        case URI_THIRD_DOWNLOAD_SONGS_ID_MATCH:
        	return "vnd.android.cursor.item/kugoumedia.thirddownloadsongs";
        	
        case URI_APPLICATION_FOCUS:
        	return "vnd.android.cursor.dir/kugoustatistical.applicationfocus";
        	
        case URI_APPLICATION_FOCUS_ID_MATCH:
        	return "vnd.android.cursor.item/kugoustatistical.applicationfocus";
        	
		// This branch also covers both batch codes, since they have no MIME type.
		default:
			throw new IllegalArgumentException("Unknown Uri: " + uri);
		}
	}

	/**
	 * strArray is the projection, quertStr the selection, params its arguments, and sortStr the
	 * order. Each case picks a table and a default order when sortStr is empty. Id codes AND an
	 * "_id=" condition onto the selection. Local-song and batch codes are not handled here and
	 * throw.
	 */
	@Override
	public Cursor query(Uri uri, String[] strArray, String quertStr,
			String[] params, String sortStr) {
		String tableName = null;
		String orderStr = null;
		// Kept as a separate variable so collection paths pass the caller's selection through
		// unchanged while id paths replace it.
		String queryStr = quertStr;
		int match = uriMatcher.match(uri);
		switch (match) {
		case URI_PLAYLISTS:
		    orderStr = TextUtils.isEmpty(sortStr) ? "_id"
                    : sortStr;
			tableName = "kugou_playlists";
			break;
		case URI_PLAYLIST_ID_MATCH:
		    if (TextUtils.isEmpty(quertStr)) {
                // For example, "playlists/7" with selection "type=?" gives "type=? AND _id=7".
                // With no selection it gives just "_id=7". ContentUris.parseId throws
                // NumberFormatException if the last segment is not numeric, which the matcher's
                // "#" already rules out.
                queryStr = "_id=" + ContentUris.parseId(uri);
            } else {
                queryStr = quertStr + " AND _id=" + ContentUris.parseId(uri);
            }
            orderStr = TextUtils.isEmpty(sortStr) ? "_id"
                    : sortStr;
            tableName = "kugou_playlists";
			break;
			
		case URI_SONGS:
			// Songs sort by sorted_index unless the caller gives an order, so a migration that
			// leaves that column empty leaves the default order undefined for those rows.
			orderStr = TextUtils.isEmpty(sortStr) ? "sorted_index"
							: sortStr;
		
			tableName = "kugou_songs";
			break;
		case URI_SONG_ID_MATCH:
		    if (TextUtils.isEmpty(quertStr)) {
                queryStr = "_id=" + ContentUris.parseId(uri);
            } else {
                queryStr = quertStr + " AND _id=" + ContentUris.parseId(uri);
            }
		    orderStr =
                TextUtils.isEmpty(sortStr) ? "sorted_index"
                        : sortStr;
			tableName = "kugou_songs";
			break;
			
		// 播放列表歌曲不使用排序参数
		case URI_PLAYLISTSONGS:
			tableName = "kugou_playlist_songs";
			break;
		case URI_PLAYLISTSONGS_ID_MATCH:
		    if (TextUtils.isEmpty(quertStr)) {
                queryStr = "_id=" + ContentUris.parseId(uri);
            } else {
                queryStr = quertStr + " AND _id=" + ContentUris.parseId(uri);
            }
			tableName = "kugou_playlist_songs";
			break;
			
		case URI_PLAYRECORDS:
		    orderStr = TextUtils.isEmpty(sortStr) ? "_id"
                    : sortStr;
			tableName = "kugou_play_record";
			break;
		case URI_PLAYRECORD_ID_MATCH:
		    if (TextUtils.isEmpty(quertStr)) {
                queryStr = "_id=" + ContentUris.parseId(uri);
            } else {
                queryStr = quertStr + " AND _id=" + ContentUris.parseId(uri);
            }
		    orderStr = TextUtils.isEmpty(sortStr) ? "_id"
                    : sortStr;
			tableName = "kugou_play_record";
			break;
			
		case URI_CHANNELLISTS:
		    orderStr = TextUtils.isEmpty(sortStr) ? "_id"
                    : sortStr;
			tableName = "kugou_channellists";
			break;
		case URI_CHANNELLISTS_ID_MATCH:
			if (TextUtils.isEmpty(quertStr)) {
                queryStr = "_id=" + ContentUris.parseId(uri);
            } else {
                queryStr = quertStr + " AND _id=" + ContentUris.parseId(uri);
            }
			orderStr = TextUtils.isEmpty(sortStr) ? "_id"
                    : sortStr;
			tableName = "kugou_channellists";
			break;
		
		case URI_LYROFFSETS:
		    orderStr = TextUtils.isEmpty(sortStr) ? "_id"
                    : sortStr;
			tableName = "kugou_lyr_offsets";
			break;
		case URI_LYROFFSETS_ID_MATCH:
		    if (TextUtils.isEmpty(quertStr)) {
                queryStr = "_id=" + ContentUris.parseId(uri);
            } else {
                queryStr = quertStr + " AND _id=" + ContentUris.parseId(uri);
            }
		    orderStr = TextUtils.isEmpty(sortStr) ? "_id"
                    : sortStr;
			tableName = "kugou_lyr_offsets";
			break;
		
		case URI_DOWNLOAD:
		    orderStr = TextUtils.isEmpty(sortStr) ? "_id"
                    : sortStr;
			tableName = "kugou_download";
			break;
		case URI_DOWNLOAD_ID_MATCH:
		    if (TextUtils.isEmpty(quertStr)) {
                queryStr = "_id=" + ContentUris.parseId(uri);
            } else {
                queryStr = quertStr + " AND _id=" + ContentUris.parseId(uri);
            }
		    orderStr = TextUtils.isEmpty(sortStr) ? "_id"
                    : sortStr;
			tableName = "kugou_download";
			break;
			
		case URI_MV_DOWNLOAD:
			orderStr = TextUtils.isEmpty(sortStr) ? "_id"
                    : sortStr;
			tableName = "kugou_mv_download";
			break;
		case URI_MV_DOWNLOAD_ID_MATCH:
		    if (TextUtils.isEmpty(quertStr)) {
	            queryStr = "_id=" + ContentUris.parseId(uri);
	        } else {
	            queryStr = quertStr + " AND _id=" + ContentUris.parseId(uri);
	        }
		    orderStr = TextUtils.isEmpty(sortStr) ? "_id"
                    : sortStr;
			tableName = "kugou_mv_download";
			break;
			
		case URI_APPLICATION_FOCUS:
		    // Application-focus rows default to add_date order, as do the artist, subscribe,
		    // avatar and third-download tables below; the other tables default to _id.
		    orderStr = TextUtils.isEmpty(sortStr) ? "add_date" : sortStr;
			tableName = "kugou_application_focus_portion";
			break;
		case URI_APPLICATION_FOCUS_ID_MATCH:
	        if (TextUtils.isEmpty(quertStr)) {
	            queryStr = "_id=" + ContentUris.parseId(uri);
	        } else {
	            queryStr = quertStr + " AND _id=" + ContentUris.parseId(uri);
	        }
	        orderStr = TextUtils.isEmpty(sortStr) ? "add_date" : sortStr;
			tableName = "kugou_application_focus_portion";
			break;
			
        case URI_ALARMS:
            orderStr = TextUtils.isEmpty(sortStr) ? "_id" : sortStr;
            tableName = "kugou_alarms";
            break;
        case URI_ALARMS_ID_MATCH:
            if (TextUtils.isEmpty(quertStr)) {
                queryStr = "_id=" + ContentUris.parseId(uri);
            } else {
                queryStr = quertStr + " AND _id=" + ContentUris.parseId(uri);
            }
            orderStr = TextUtils.isEmpty(sortStr) ? "_id" : sortStr;
            tableName = "kugou_alarms";
            break;
            
		case URI_PLAYLIST_OPERATE:
            orderStr = TextUtils.isEmpty(sortStr) ? "_id"
                    : sortStr;
			tableName = "kugou_playlist_operate";
			break;
		case URI_PLAYLIST_OPERATE_ID_MATCH:
			if (TextUtils.isEmpty(quertStr)) {
                queryStr = "_id=" + ContentUris.parseId(uri);
            } else {
                queryStr = quertStr + " AND _id=" + ContentUris.parseId(uri);
            }
			orderStr = TextUtils.isEmpty(sortStr) ? "_id"
                    : sortStr;
			tableName = "kugou_playlist_operate";
			break;
			/**
			 * 艺人表，订阅表
			 */
		case URI_ARTIST_FOLLOW:
			orderStr = TextUtils.isEmpty(sortStr) ? "add_date" : sortStr;
			tableName = "kugou_artist_follow";
			break;
		case URI_ARTIST_ID_MATCH:
			if (TextUtils.isEmpty(quertStr)) {
                queryStr = "_id=" + ContentUris.parseId(uri);
            } else {
                queryStr = quertStr + " AND _id=" + ContentUris.parseId(uri);
            }
			orderStr = TextUtils.isEmpty(sortStr) ? "add_date" : sortStr;
			tableName = "kugou_artist_follow";
			break;			
		case URI_SUBSCRIBE:
			orderStr = TextUtils.isEmpty(sortStr) ? "add_date" : sortStr;
			tableName = "kguou_subscribe";
			break;
		case URI_SUBSCRIBE_ID_MATCH:
			if (TextUtils.isEmpty(quertStr)) {
                queryStr = "_id=" + ContentUris.parseId(uri);
            } else {
                queryStr = quertStr + " AND _id=" + ContentUris.parseId(uri);
            }
			orderStr =  TextUtils.isEmpty(sortStr) ? "add_date" : sortStr;
			tableName = "kguou_subscribe";
			break;
		/**
		 * 全屏头像
		 */
		case URI_FULL_SCREEN_AVATAR:
			orderStr = TextUtils.isEmpty(sortStr) ? "add_date" : sortStr;
			tableName = "kugou_full_screen_avatar";
			break;
		case URI_FULL_SCREEN_AVATAR_ID_MATCH:
			if (TextUtils.isEmpty(quertStr)) {
                queryStr = "_id=" + ContentUris.parseId(uri);
            } else {
                queryStr = quertStr + " AND _id=" + ContentUris.parseId(uri);
            }
			orderStr = TextUtils.isEmpty(sortStr) ? "add_date" : sortStr;
			tableName = "kugou_full_screen_avatar";
			break;
		case URI_THIRD_DOWNLOAD_SONGS:
			orderStr = TextUtils.isEmpty(sortStr) ? "add_date" : sortStr;
			tableName = "kugou_third_download_song";
			break;
		case URI_THIRD_DOWNLOAD_SONGS_ID_MATCH:
			if (TextUtils.isEmpty(quertStr)) {
                queryStr = "_id=" + ContentUris.parseId(uri);
            } else {
                queryStr = quertStr + " AND _id=" + ContentUris.parseId(uri);
            }
			orderStr = TextUtils.isEmpty(sortStr) ? "add_date" : sortStr;
			tableName = "kugou_third_download_song";
			break;
		// Unknown codes throw. The message includes the raw match value, which is -1 for an
		// unregistered path.
		default:
			throw new IllegalArgumentException("Unknown Uri: " + uri
					+ " matcher" + match);
		}

		// Group by and having are always null. orderStr stays null only for the playlist-songs
		// codes, so those rows come back in whatever order SQLite returns.
		Cursor cursor = dbHelper.getReadableDatabase().query(tableName,
				strArray, queryStr, params, null, null, orderStr);
		// Registers the cursor for change notifications on the request URI. The notifyChange calls
		// in insert, update and delete on that URI or a descendant can then reach it.
		cursor.setNotificationUri(getAppContext().getContentResolver(), uri);
		return cursor;
	}

	/**
	 * The first switch only validates the code, and the second switch performs the write. Values
	 * are copied, missing timestamps are filled, and a successful insert returns the new row's URI
	 * under the matching ProviderContract base. A code accepted by the first switch but without a
	 * case in the second ends at the failure step at the bottom.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		ContentValues values;
		long rowId;

		int match = uriMatcher.match(uri);

		switch (match) {
		case URI_PLAYLISTS:
		case 3:
		case URI_LOCAL_SONGS:
		case URI_PLAYLISTSONGS:
		case URI_SONGS:
		case URI_PLAYRECORDS:
		case URI_CHANNELLISTS:
		case URI_LYROFFSETS:
		case URI_DOWNLOAD:
		case URI_BATCH_SONGS:
		case URI_BATCH_PLAYLISTSONGS:
		case URI_MV_DOWNLOAD:
        case URI_PLAYLIST_OPERATE:
        case URI_PLAYLIST_OPERATE_ID_MATCH:
        case URI_ALARMS:
        case URI_ALARMS_ID_MATCH:
		case URI_SUBSCRIBE:
		case URI_SUBSCRIBE_ID_MATCH:
        case URI_ARTIST_FOLLOW:
		case URI_ARTIST_ID_MATCH:
		case URI_FULL_SCREEN_AVATAR:
		case URI_FULL_SCREEN_AVATAR_ID_MATCH:
		case URI_THIRD_DOWNLOAD_SONGS:
		case URI_THIRD_DOWNLOAD_SONGS_ID_MATCH:
		case URI_APPLICATION_FOCUS:
		case URI_APPLICATION_FOCUS_ID_MATCH:
			break;
		default:
			throw new IllegalArgumentException("Unknown Uri: " + uri
					+ " Matcher : " + match);
		}

		// The caller's ContentValues is copied so the defaults added below never change the
		// caller's object. A null argument becomes an empty set.
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		Uri contentUri = null;
		// One timestamp serves both columns, so a new row with neither supplied gets identical
		// add_date and modified_date values.
		long now = System.currentTimeMillis();

		if (!values.containsKey("add_date")) {
			values.put("add_date", Long.valueOf(now));
		}
		if (!values.containsKey("modified_date")) {
			values.put("modified_date", Long.valueOf(now));
		}
		
		// The writable database is fetched only after validation, so a rejected URI never opens
		// the database here.
		DatabaseWrapper dbWrapper = dbHelper.getWritableDatabase();

		switch (match) {
		case URI_PLAYLISTS:
			// create_type is filled only when the caller left it out; a supplied value, even null,
			// is kept.
			if (!values.containsKey("create_type")) {
				values.put("create_type", 2);
			}
			rowId = dbWrapper.insert(
					"kugou_playlists", "name",
					values);
			// A row id of zero or below counts as failure. The break then falls to the failure
			// step instead of returning a URI.
			if (rowId > 0) {
				contentUri = ContentUris.withAppendedId(
						ProviderContract.Playlists.idUri, rowId);
				getAppContext().getContentResolver().notifyChange(contentUri, null);
				return contentUri;
			}
			break;
			
		case URI_SONGS:
			rowId = dbWrapper.insert("kugou_songs", null,
					values);
			if (rowId > 0) {
				contentUri = ContentUris.withAppendedId(ProviderContract.Songs.idUri, rowId);
				
				getAppContext().getContentResolver().notifyChange(contentUri, null);
				
				return contentUri;
			}
			break;
		// This is the same insert as URI_SONGS but without notifyChange. A caller adding many rows
		// this way must notify observers itself.
		case URI_BATCH_SONGS:
			rowId = dbWrapper.insert("kugou_songs", null,
					values);
			if (rowId > 0) {
				contentUri = ContentUris.withAppendedId(ProviderContract.Songs.idUri, rowId);
				return contentUri;
			}
			break;
			
		case URI_PLAYLISTSONGS:
			rowId = dbWrapper.insert("kugou_playlist_songs", null,
					values);
			if (rowId > 0) {
				contentUri = ContentUris.withAppendedId(ProviderContract.PlaylistSongs.idUri, rowId);
				
				getAppContext().getContentResolver().notifyChange(contentUri, null);
				return contentUri;
			}
			break;
		// This is the batch form for playlist songs: the row is written and its URI returned, but
		// no observer is notified.
		case URI_BATCH_PLAYLISTSONGS:
			rowId = dbWrapper.insert("kugou_playlist_songs", null,
					values);
			if (rowId > 0) {
				contentUri = ContentUris.withAppendedId(ProviderContract.PlaylistSongs.idUri, rowId);
				return contentUri;
			}
			break;
			
		case URI_PLAYRECORDS:
			rowId = dbWrapper.insert("kugou_play_record", null,
					values);
			if (rowId > 0) {
				// The result URI is built on PlayRecords.statisticalUri rather than an idUri,
				// matching this table's statistical MIME type.
				contentUri = ContentUris.withAppendedId(ProviderContract.PlayRecords.statisticalUri, rowId);
				
				getAppContext().getContentResolver().notifyChange(contentUri, null);
				
				return contentUri;
			}
			break;
			
		case URI_CHANNELLISTS:
			rowId = dbWrapper.insert("kugou_channellists", null,
					values);
			if (rowId > 0) {
				contentUri = ContentUris.withAppendedId(ProviderContract.ChannelLists.idUri, rowId);
				
				getAppContext().getContentResolver().notifyChange(contentUri, null);
				
				return contentUri;
			}
			break;
			
		case URI_LYROFFSETS:
			rowId = dbWrapper.insert("kugou_lyr_offsets", null,
					values);
			if (rowId > 0) {
				contentUri = ContentUris.withAppendedId(ProviderContract.LyrOffsets.idUri, rowId);
				
				getAppContext().getContentResolver().notifyChange(contentUri, null);
				
				return contentUri;
			}
			break;
		case URI_DOWNLOAD:
			rowId = dbWrapper.insert("kugou_download", null,
					values);
			if (rowId > 0) {
				contentUri = ContentUris.withAppendedId(ProviderContract.Downloads.idUri, rowId);
				
				getAppContext().getContentResolver().notifyChange(contentUri, null);
				
				return contentUri;
			}
			break;
		case URI_MV_DOWNLOAD:
			rowId = dbWrapper.insert("kugou_mv_download", null,
					values);
			if (rowId > 0) {
				contentUri = ContentUris.withAppendedId(ProviderContract.MvDownloads.idUri, rowId);
				
				getAppContext().getContentResolver().notifyChange(contentUri, null);
				
				return contentUri;
			}
			break;	 
			
		case URI_PLAYLIST_OPERATE:
			rowId = dbWrapper.insert("kugou_playlist_operate", null,
					values);
			if (rowId > 0) {
				contentUri = ContentUris.withAppendedId(ProviderContract.PlaylistOperate.idUri, rowId);
				
				getAppContext().getContentResolver().notifyChange(contentUri, null);
				
				return contentUri;
			}
			break;
			
		case URI_APPLICATION_FOCUS:
			rowId = dbWrapper.insert("kugou_application_focus_portion", null,
					values);
			if (rowId > 0) {
				// Application-focus rows likewise return and notify a URI built on
				// ApplicationFocus.statisticalUri.
				contentUri = ContentUris.withAppendedId(ProviderContract.ApplicationFocus.statisticalUri, rowId);
				getAppContext().getContentResolver().notifyChange(contentUri, null);
				return contentUri;
			}
			break;
		case URI_ALARMS:
            rowId = dbWrapper.insert("kugou_alarms", null,
            		values);
            if (rowId > 0) {
                contentUri = ContentUris.withAppendedId(ProviderContract.Alarms.idUri, rowId);
                
                getAppContext().getContentResolver().notifyChange(contentUri, null);
                
                return contentUri;
            }
            break;
            
       /** 艺人表，订阅表 **/ 
        case URI_ARTIST_FOLLOW:
        	rowId = dbWrapper.insert("kugou_artist_follow", null,
            		values);
            if (rowId > 0) {
                contentUri = ContentUris.withAppendedId(ProviderContract.ArtistFollow.idUri, rowId);
                
                getAppContext().getContentResolver().notifyChange(contentUri, null);
                
                return contentUri;
            }
            break;
            
        case URI_SUBSCRIBE:
        	rowId = dbWrapper.insert("kguou_subscribe", null,
            		values);
            if (rowId > 0) {
                contentUri = ContentUris.withAppendedId(ProviderContract.Subscribe.idUri, rowId);
                
                getAppContext().getContentResolver().notifyChange(contentUri, null);
                
                return contentUri;
            }
            break;
		/** 全屏头像表 **/
        case URI_FULL_SCREEN_AVATAR:
        	rowId = dbWrapper.insert("kugou_full_screen_avatar", null,
            		values);
            if (rowId > 0) {
                contentUri = ContentUris.withAppendedId(ProviderContract.FullScreenAvatar.idUri, rowId);
                
                getAppContext().getContentResolver().notifyChange(contentUri, null);
                
                return contentUri;
            }
            break;
        case URI_THIRD_DOWNLOAD_SONGS:
        	rowId = dbWrapper.insert("kugou_third_download_song", null,
            		values);
            if (rowId > 0) {
                contentUri = ContentUris.withAppendedId(ProviderContract.ThirdDownloadSongs.idUri, rowId);
                
                getAppContext().getContentResolver().notifyChange(contentUri, null);
                
                return contentUri;
            }
            break;
            
		default:
			break;
		}
		// In debug mode a failed insert throws. Otherwise it returns Uri.EMPTY, never null, so
		// callers must compare against Uri.EMPTY to detect failure.
		if (DebugLog.isDebugMode()) {
			throw new IllegalArgumentException("Failed to insert row into "
					+ uri);
		} else {
			return Uri.EMPTY;
		}
	}

	/**
	 * Collection codes pass the caller's selection through unchanged. Id codes put "_id=N" first
	 * and AND the selection after it. notifyChange fires on the request URI even when no row was
	 * removed, and the return value is the deleted row count.
	 */
	@Override
	public int delete(Uri uri, String deleteStr, String[] params) {
		int affect = 0;
		
		int match = uriMatcher.match(uri);
		// The writable database is opened before the code is checked, so an unknown URI opens it
		// and then throws from the default branch.
		DatabaseWrapper dbWrapper = dbHelper.getWritableDatabase();
		switch (match) {
			case URI_PLAYLISTS:
				affect = dbWrapper.delete("kugou_playlists",
						deleteStr, params);
				break;
			case URI_PLAYLIST_ID_MATCH:
				// For example, "playlists/7" with "name=?" deletes with "_id=7 AND name=?". An
				// empty selection leaves just "_id=7".
				long playlistId = ContentUris.parseId(uri);
				affect = dbWrapper
						.delete("kugou_playlists", "_id="
								 + playlistId
								+ (!TextUtils.isEmpty(deleteStr) ? " AND "
										+ deleteStr : ""), params);
				break;
				
			case URI_SONGS:
				affect = dbWrapper.delete("kugou_songs",
						deleteStr, params);
				break;
			case URI_SONG_ID_MATCH:
				long songId = ContentUris.parseId(uri);
				affect = dbWrapper
						.delete("kugou_songs", "_id="
								 + songId
								+ (!TextUtils.isEmpty(deleteStr) ? " AND "
										+ deleteStr : ""), params);
				break;
			case URI_PLAYLISTSONGS:
				affect = dbWrapper.delete("kugou_playlist_songs",
						deleteStr, params);
			
				break;
			case URI_PLAYLISTSONGS_ID_MATCH:
				long playlistSongId = ContentUris.parseId(uri);
				affect = dbWrapper
						.delete("kugou_playlist_songs", "_id="
								 + playlistSongId
								+ (!TextUtils.isEmpty(deleteStr) ? " AND "
										+ deleteStr : ""), params);
				break;
				
			case URI_PLAYRECORDS:
				affect = dbWrapper.delete("kugou_play_record",
						deleteStr, params);
			
				break;
			case URI_PLAYRECORD_ID_MATCH:
				long playRecordId = ContentUris.parseId(uri);
				affect = dbWrapper
						.delete("kugou_play_record", "_id="
								 + playRecordId
								+ (!TextUtils.isEmpty(deleteStr) ? " AND "
										+ deleteStr : ""), params);
				break;
				
			case URI_CHANNELLISTS:
				affect = dbWrapper.delete("kugou_channellists",
						deleteStr, params);
				break;
			case URI_CHANNELLISTS_ID_MATCH:
				long channeListId = ContentUris.parseId(uri);
				affect = dbWrapper
						.delete("kugou_channellists", "_id="
								 + channeListId
								+ (!TextUtils.isEmpty(deleteStr) ? " AND "
										+ deleteStr : ""), params);
				break;
				
			case URI_LYROFFSETS:
				affect = dbWrapper.delete("kugou_lyr_offsets",
						deleteStr, params);
				break;
			case URI_LYROFFSETS_ID_MATCH:
				long lyrOffsetId = ContentUris.parseId(uri);
				affect = dbWrapper
						.delete("kugou_lyr_offsets", "_id="
								+ lyrOffsetId
								+ (!TextUtils.isEmpty(deleteStr) ? " AND "
										+ deleteStr : ""), params);
				break;
				
			case URI_DOWNLOAD:
				affect = dbWrapper.delete("kugou_download",
						deleteStr, params);
				break;
			case URI_DOWNLOAD_ID_MATCH:
				long downloadId = ContentUris.parseId(uri);
				affect = dbWrapper
						.delete("kugou_download", "_id="
								 + downloadId
								+ (!TextUtils.isEmpty(deleteStr) ? " AND "
										+ deleteStr : ""), params);
				break;

			case URI_MV_DOWNLOAD:
				affect = dbWrapper.delete("kugou_mv_download",
						deleteStr, params);
				break;
			case URI_MV_DOWNLOAD_ID_MATCH:
				long mvDownloadId = ContentUris.parseId(uri);
				affect = dbWrapper
						.delete("kugou_mv_download", "_id="
								 + mvDownloadId
								+ (!TextUtils.isEmpty(deleteStr) ? " AND "
										+ deleteStr : ""), params);
				break;
			
			case URI_PLAYLIST_OPERATE:
				affect = dbWrapper.delete("kugou_playlist_operate",
						deleteStr, params);
				break;
			case URI_PLAYLIST_OPERATE_ID_MATCH:
				long operateId = ContentUris.parseId(uri);
				affect = dbWrapper
				.delete("kugou_playlist_operate", "_id="
						 + operateId
						+ (!TextUtils.isEmpty(deleteStr) ? " AND "
								+ deleteStr : ""), params);
				break;
				
			case URI_APPLICATION_FOCUS:
				affect = dbWrapper
				.delete("kugou_application_focus_portion", deleteStr, params);
				break;
			case URI_APPLICATION_FOCUS_ID_MATCH:
				long applicationFocusId = ContentUris.parseId(uri);
				affect = dbWrapper
				.delete("kugou_application_focus_portion", "_id="
						 + applicationFocusId
						+ (!TextUtils.isEmpty(deleteStr) ? " AND "
								+ deleteStr : ""), params);
				break;				
			
            case URI_ALARMS:
                affect = dbWrapper.delete("kugou_alarms",
                        deleteStr, params);
                break;
            case URI_ALARMS_ID_MATCH:
			    long alarmId = ContentUris.parseId(uri);
			    affect = dbWrapper.delete("kugou_alarms", "_id="
			            + alarmId
			            + (!TextUtils.isEmpty(deleteStr) ? " AND "
			                    + deleteStr : ""), params);
			    break;
			 /** 艺人表，订阅表 **/    
            case URI_ARTIST_FOLLOW:
                affect = dbWrapper.delete("kugou_artist_follow",
                        deleteStr, params);
                break;
            case URI_ARTIST_ID_MATCH:
			    long artistId = ContentUris.parseId(uri);
			    affect = dbWrapper.delete("kugou_artist_follow", "_id="
			            + artistId
			            + (!TextUtils.isEmpty(deleteStr) ? " AND "
			                    + deleteStr : ""), params);
			    break;
			    
            case URI_SUBSCRIBE:
                affect = dbWrapper.delete("kguou_subscribe",
                        deleteStr, params);
                break;
            case URI_SUBSCRIBE_ID_MATCH:
			    long subscribeId = ContentUris.parseId(uri);
			    affect = dbWrapper.delete("kguou_subscribe", "_id="
			            + subscribeId
			            + (!TextUtils.isEmpty(deleteStr) ? " AND "
			                    + deleteStr : ""), params);
			    break;
		   /** 全屏头像表**/
            case URI_FULL_SCREEN_AVATAR:
                affect = dbWrapper.delete("kugou_full_screen_avatar",
                        deleteStr, params);
                break;
            case URI_FULL_SCREEN_AVATAR_ID_MATCH:
			    long fullScreenAvatarId = ContentUris.parseId(uri);
			    affect = dbWrapper.delete("kugou_full_screen_avatar", "_id="
			    		  + fullScreenAvatarId
			    		  + (!TextUtils.isEmpty(deleteStr) ? " AND "
			                  + deleteStr : ""), params);
                break;
            case URI_THIRD_DOWNLOAD_SONGS:
                affect = dbWrapper.delete("kugou_third_download_song",
                        deleteStr, params);
                break;
            case URI_THIRD_DOWNLOAD_SONGS_ID_MATCH:
			    long thirdDownloadId = ContentUris.parseId(uri);
			    affect = dbWrapper.delete("kugou_third_download_song", "_id="
			    		  + thirdDownloadId
			    		  + (!TextUtils.isEmpty(deleteStr) ? " AND "
			                  + deleteStr : ""), params);
                break;
			default:
				throw new IllegalArgumentException("Unknown Uri: " + uri
						+ " Matcher : " + match);
		}

		// This is reached only after a recognised code, because the default branch throws first.
		// Observers are notified even when affect is 0.
		getAppContext().getContentResolver().notifyChange(uri, null);
		return affect;
	}

	/**
	 * Always stamps modified_date unless the caller supplied it, and never touches add_date. It
	 * then dispatches like delete, with id codes putting "_id=N" before the caller's selection. It
	 * returns the changed row count and notifies the request URI afterwards.
	 */
	@Override
	public int update(Uri uri, ContentValues initialValues, String updateStr,
			String[] params) {
		int affect = 0;
		DatabaseWrapper dbWrapper = dbHelper.getWritableDatabase();
		ContentValues newValues = null;
		
		if (initialValues == null) {
			newValues = new ContentValues();
		} else {
			newValues = new ContentValues(initialValues);
		}
		
		// A caller-supplied modified_date is kept as given. This lets a copy or sync write an
		// older time without it being overwritten.
		if (!newValues.containsKey("modified_date")) {
			// 最后修改时间
			Long now = Long.valueOf(System.currentTimeMillis());
			newValues.put("modified_date", now);
		}
		int match = uriMatcher.match(uri);
		switch (match) {
			case URI_PLAYLISTS:
				affect = dbWrapper.update(
						"kugou_playlists", newValues,
						updateStr, params);
				break;
			case URI_PLAYLIST_ID_MATCH:
				long playlistId = ContentUris.parseId(uri);
				// For example, "playlists/3" with "status=?" updates rows matching "_id=3 AND
				// status=?". The selection arguments in params still bind to the caller's
				// placeholders.
				affect = dbWrapper.update(
						"kugou_playlists", newValues, "_id="
								+ playlistId
								+ (!TextUtils.isEmpty(updateStr)? " AND "
										+ updateStr : ""), params);
				break;
				
			case URI_SONGS:
				affect = dbWrapper.update(
						"kugou_songs", newValues,updateStr, params);
				break;
			case URI_SONG_ID_MATCH:
				long songId = ContentUris.parseId(uri);
				affect = dbWrapper.update("kugou_songs", newValues,
						"_id=" + songId 
								+ (!TextUtils.isEmpty(updateStr)? " AND "
										+ updateStr : ""), params);
				break;	 
			
			case URI_PLAYLISTSONGS:
				affect = dbWrapper.update(
						"kugou_playlist_songs", newValues,updateStr, params);
				break;
			case URI_PLAYLISTSONGS_ID_MATCH:
				long playlistSongId = ContentUris.parseId(uri);
				affect = dbWrapper.update("kugou_playlist_songs", newValues,
						"_id=" + playlistSongId 
								+ (!TextUtils.isEmpty(updateStr)? " AND "
										+ updateStr : ""), params);
				break;		
			
			case URI_PLAYRECORDS:
				affect = dbWrapper.update(
						"kugou_play_record", newValues,updateStr, params);
				break;
			case URI_PLAYRECORD_ID_MATCH:
				long playRecordListId = ContentUris.parseId(uri);
				affect = dbWrapper.update("kugou_play_record", newValues,
						"_id=" + playRecordListId
								+ (!TextUtils.isEmpty(updateStr)? " AND "
										+ updateStr : ""), params);
				break;
			
			case URI_CHANNELLISTS:
				affect = dbWrapper.update(
						"kugou_channellists", newValues,updateStr, params);
				break;
			case URI_CHANNELLISTS_ID_MATCH:
				long channelListId = ContentUris.parseId(uri);
				affect = dbWrapper.update("kugou_channellists", newValues,
						"_id=" + channelListId
								+ (!TextUtils.isEmpty(updateStr)? " AND "
										+ updateStr : ""), params);
				break;	
				
			case URI_LYROFFSETS:
				affect = dbWrapper.update(
						"kugou_lyr_offsets", newValues,updateStr, params);
				break;
			case URI_LYROFFSETS_ID_MATCH:
				long lyrOffsetListId = ContentUris.parseId(uri);
				affect = dbWrapper.update("kugou_lyr_offsets", newValues,
						"_id=" + lyrOffsetListId
								+ (!TextUtils.isEmpty(updateStr)? " AND "
										+ updateStr : ""), params);
				break;
					
			case URI_DOWNLOAD:
				affect = dbWrapper.update(
						"kugou_download", newValues,updateStr, params);
				break;
			case URI_DOWNLOAD_ID_MATCH:
				long downloadListId = ContentUris.parseId(uri);
				affect = dbWrapper.update("kugou_download", newValues,
						"_id=" + downloadListId
								+ (!TextUtils.isEmpty(updateStr)? " AND "
										+ updateStr : ""), params);
				break;
			
			case URI_MV_DOWNLOAD:
				affect = dbWrapper.update(
						"kugou_mv_download", newValues,updateStr, params);
				break;
			case URI_MV_DOWNLOAD_ID_MATCH:
				long mvdownloadListId = ContentUris.parseId(uri);
				affect = dbWrapper.update("kugou_mv_download", newValues,
						"_id=" + mvdownloadListId
								+ (!TextUtils.isEmpty(updateStr)? " AND "
										+ updateStr : ""), params);
				break;
			
			case URI_PLAYLIST_OPERATE:
				affect = dbWrapper.update(
						"kugou_playlist_operate", newValues,updateStr, params);
				break;
			case URI_PLAYLIST_OPERATE_ID_MATCH:
				long operateListId = ContentUris.parseId(uri);
				affect = dbWrapper.update("kugou_playlist_operate", newValues,
						"_id=" + operateListId
								+ (!TextUtils.isEmpty(updateStr)? " AND "
										+ updateStr : ""), params);
				break;
				
			case URI_APPLICATION_FOCUS:
				affect = dbWrapper.update("kugou_application_focus_portion", newValues, updateStr, params);
				break;
			case URI_APPLICATION_FOCUS_ID_MATCH:
				long focusId = ContentUris.parseId(uri);
				affect = dbWrapper.update("kugou_application_focus_portion", newValues,
						"_id=" + focusId
								+ (!TextUtils.isEmpty(updateStr)? " AND "
										+ updateStr : ""), params);
				break;				
				
            case URI_ALARMS:
                affect = dbWrapper.update(
                        "kugou_alarms", newValues,updateStr, params);
                break;
            case URI_ALARMS_ID_MATCH:
                long alarmId = ContentUris.parseId(uri);
                affect = dbWrapper.update("kugou_alarms", newValues,
                        "_id=" + alarmId
                                + (!TextUtils.isEmpty(updateStr)? " AND "
                                        + updateStr : ""), params);
                break;
                
            /**
			 * 艺人表，订阅表
			 */
            case URI_ARTIST_FOLLOW:
                affect = dbWrapper.update(
                        "kugou_artist_follow", newValues,updateStr, params);
                break;
            case URI_ARTIST_ID_MATCH:
                long artistId = ContentUris.parseId(uri);
                affect = dbWrapper.update("kugou_artist_follow", newValues,
                        "_id=" + artistId
                                + (!TextUtils.isEmpty(updateStr)? " AND "
                                        + updateStr : ""), params);
                break;
                
            case URI_SUBSCRIBE:
                affect = dbWrapper.update(
                        "kguou_subscribe", newValues,updateStr, params);
                break;
            case URI_SUBSCRIBE_ID_MATCH:
                long subscribeId = ContentUris.parseId(uri);
                affect = dbWrapper.update("kguou_subscribe", newValues,
                        "_id=" + subscribeId
                                + (!TextUtils.isEmpty(updateStr)? " AND "
                                        + updateStr : ""), params);
                break;
                /**
            	 * 全屏头像表
            	 */
            case URI_FULL_SCREEN_AVATAR:
                affect = dbWrapper.update("kugou_full_screen_avatar", newValues,updateStr, params);
                break;
            case URI_FULL_SCREEN_AVATAR_ID_MATCH:
                long fullScreenAvatarId = ContentUris.parseId(uri);
                affect = dbWrapper.update("kugou_full_screen_avatar", newValues,
                        "_id=" + fullScreenAvatarId
                                + (!TextUtils.isEmpty(updateStr)? " AND "
                                        + updateStr : ""), params);
                break;
                
            case URI_THIRD_DOWNLOAD_SONGS:
                affect = dbWrapper.update("kugou_third_download_song", newValues,updateStr, params);
                break;
            case URI_THIRD_DOWNLOAD_SONGS_ID_MATCH:
                long thirdDownloadId = ContentUris.parseId(uri);
                affect = dbWrapper.update("kugou_third_download_song", newValues,
                        "_id=" + thirdDownloadId
                                + (!TextUtils.isEmpty(updateStr)? " AND "
                                        + updateStr : ""), params);
                break;
			default:
				// Unlike delete and query, this message omits the match value. Batch and
				// local-song codes also land here.
				throw new IllegalArgumentException("Unknown Uri: " + uri);
		}
		// The notification is sent even when no row matched, so observers may re-query for
		// nothing.
		getAppContext().getContentResolver().notifyChange(uri, null);
		return affect;
	}

	/**
	 * Returns the same helper that query and the write methods use. It is null until openDatabase
	 * has run.
	 */
	@Override
	public DatabaseAccessor getDatabase() {
		return dbHelper;
	}
}
