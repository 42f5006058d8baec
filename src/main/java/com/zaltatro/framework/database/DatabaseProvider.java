package com.zaltatro.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.database.BaseDataProvider;
import com.zaltatro.common.filemanager.FileHolderUtils;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.framework.database.SongColumns;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.ConcurrentHashMap;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.database.contract.ProviderContract;
import com.zaltatro.framework.download.DownloadFile;
import org.sqlite.database.sqlite.SQLiteConstraintException;
import android.content.ContentUris;
import android.net.Uri;
import com.zaltatro.framework.database.program.AudiobookListenTable;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.framework.database.wrapper.DatabaseHelperWrapper;
import com.zaltatro.framework.database.adshow.AdShowLogTable;
import com.zaltatro.framework.database.albumavatar.AlbumAvatarTable;
import com.zaltatro.framework.database.authorid.AuthorIdContract;
import com.zaltatro.framework.database.authorid.AuthorInfoContract;
import com.zaltatro.framework.database.musiccloud.MusicCloudTable;
import com.zaltatro.framework.database.lyricscore.LyricScoreTable;
import com.zaltatro.framework.database.match.IntelligentMatchTable;
import com.zaltatro.framework.database.program.AIReadRecordTable;
import com.zaltatro.framework.database.program.ProgramFollowTable;
import com.zaltatro.framework.database.program.ProgramInfoTable;
import com.zaltatro.framework.database.program.ProgramRecStatisTable;
import com.zaltatro.framework.database.program.ProgramTagsTable;
import com.zaltatro.framework.database.program2.LocalAudioProgramTable;
import com.zaltatro.framework.database.program2.ProgramChapterInfoTable;
import com.zaltatro.framework.database.program2.ProgramFeeStatusTable;
import com.zaltatro.framework.database.program2.ProgramRecentPlayTable;
import com.zaltatro.framework.database.radio.RadioRecentPlayTable;
import com.zaltatro.framework.database.singer.FollowTaskSingerTable;
import com.zaltatro.framework.database.singer.SingerInfoTable;
import com.zaltatro.framework.database.zhconvert.ZhConvertContract;
import com.zaltatro.framework.database.pasterecord.PlayerStateCallback;
import com.zaltatro.framework.musicfees.feesmgr.cache.expiration.FeeCacheExpirationColumns;
import com.zaltatro.framework.tasksys.limittime.LimitTimeTaskColumns;
import com.zaltatro.framework.tasksys.limittime.TaskMetricsTable;
import java.util.HashMap;
import com.zaltatro.framework.database.old.DatabaseHelperV4;
import com.zaltatro.framework.database.old.DatabaseHelperV5;


/**
 * The provider methods work on the databases that dbHelper opens, while every migration method is
 * static and works on a connection passed in, so the migration can run before onCreate has a
 * helper.
 */
public class DatabaseProvider extends BaseDataProvider
{
	/**
	 * Cached hash for one file path. text holds the lower-cased hash. flag is true once
	 * tryInsertSong has written that hash into the file and song tables, and false while a
	 * HashCalcTask worker has only precomputed it.
	 */
	private static class CacheEntry
	{
		String text;
		boolean flag;
	}
	/**
	 * Writable v7 database opened in onCreate. Codes 28 and 29 in query begin and end transactions
	 * directly on this object.
	 */
	private DatabaseWrapper database = null;
	/**
	 * Maps each registered path to its code. A URI that matches nothing yields NO_MATCH, which
	 * every switch in this class sends to its default, so the call throws
	 * IllegalArgumentException.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	/**
	 * Lower-cased file path mapped to its cached hash. It is a ConcurrentHashMap because
	 * HashCalcTask workers fill it from several threads, and tryInsertSong reads it afterwards.
	 */
	private static Map<String, CacheEntry> entries;
	/**
	 * Lower-cased hashes of the songs written to the newdb songs table during this migration.
	 * tryInsertSong checks this set to choose between a fresh insert and a merge into the existing
	 * row.
	 */
	private static Set<String> nameSet;
	/**
	 * Milliseconds spent computing hashes inside tryInsertSong during one upgradeV6ToV7 run. It is
	 * reset at the start of that method and reported in its last log line; worker time is counted
	 * separately in HashCalcTask.
	 */
	private static long hashCalcTime;
	private Context context;
	/**
	 * Migrates data from the v6 database file into the v7 one. With v6deleted false the call does
	 * nothing once a v7 file exists. With true it proceeds whenever the v6 file exists, which lets
	 * init force it. Nothing happens without a v6 file. Any exception is logged and swallowed. The
	 * finally block ends and closes the v6 connection whether or not setTransactionSuccessful was
	 * reached.
	 */
	public static void upgradeV6ToV7(boolean v6deleted)
	{
		long startTime = System.currentTimeMillis();
		// Cleared on each run so the final log line shows only this run's hashing inside
		// tryInsertSong.
		hashCalcTime = 0;
		if (DebugLog.isDebug)
		{
			DebugLog.info("BLUE-dbup", "upgradeV6ToV7");
		}
		DatabaseWrapper v6 = null;
		try
		{
			String packageName = KGCommonApplication.getContext().getPackageName();

			StringBuilder v6path = new StringBuilder();
			// The v6 path is built from the package name under /data/data/<package>/databases, the
			// same layout that needsDatabaseMigration and migrate check.
			v6path.append("/data/data/" + KGCommonApplication.getContext().getPackageName() + "/databases/");
			v6path.append("kugou_music_phone_v6.db");

			// Skips only when the v7 file exists and the caller did not ask to proceed. onCreate
			// passes false and returns here whenever a v7 file is present; init passes true and
			// goes on.
			if ((new LocalFile("/data/data/" + packageName + "/databases/kugou_music_phone_v7.db")).exists() && !v6deleted)
				return;

			File v6db = new LocalFile(v6path.toString());
			// Without a v6 file there is nothing to carry over, and the method only logs its
			// timing in the finally block.
			if(v6db.exists()){

				// The v6 database is opened and closed through its helper before the raw open
				// below, so whatever the helper does on open has already happened to the file.
				new DatabaseHelperV6(KGCommonApplication.getContext()).getWritableDatabase().close();

				if (DebugLog.isDebug)
					DebugLog.info("databaseV7", "KugouSongProvider onCreat");
				// Opens the v7 database through its helper before it is attached below. The four
				// tables cleared next are refilled by copyTableToNewDb.
				DatabaseWrapper mDB = DatabaseHelperV7.getHelper(KGCommonApplication.getContext()).getWritableDatabase();

				// Clearing these v7 tables first makes the copies replace, not add to, any rows
				// already there, for example when init forces a run while a v7 file already
				// exists.
				mDB.delete("kugou_channellists", null, null);

				mDB.delete("kugou_full_screen_avatar", null, null);

				mDB.delete("kugou_lyr_offsets", null, null);

				mDB.delete("kugou_mv_download", null, null);


				// Opens the v6 file directly. The whole migration, including its single
				// transaction, runs on this connection.
				v6 = DatabaseWrapper.openDatabase(v6db.getPath(),null,3,SqlMonitor.getDefault());

				// After the attach, newdb.<table> names the v7 tables, while an unqualified name
				// resolves to the v6 file's table first, as SQLite searches the main database
				// before attached ones. This is how each copy and restore step reads old rows and
				// writes new ones through one connection.
				v6.execSQL("attach database '"+KGCommonApplication.getContext().getDatabasePath("kugou_music_phone_v7.db")+"' as newdb");//对要迁移的表进行attach

				// Column lists for the four tables copied unchanged. copyTableToNewDb uses the
				// same list on both sides, so every name must exist in both the v6 and the v7
				// table.
				String[] channellist_cloumns = {"_id","fmid","fmname",
						"fmname","classid","classname",
						"history","fmtype","isnew",
						"imageurl","bannerurl","offset",
						"fmorder","hashvalue","m4a_hash",
						"size_320","hash_320","m4aurl",
						"displayname","trackname","artistname",
						"extname","duration","bitrate",
						"value1","value2","value3",
						"add_date","modified_date"};

				String[] avatar_cloumns = {"_id","artist_name","author_id",
						"show_mode","small_avatar_lastDown",
						"small_avatar_url","avatar_down_num",
						"last_download_time",
						"add_date","modified_date"};

				String[] offsets_cloumns = {"_id","path",
						"offset","ext1","ext2",
						"add_date","modified_date"};

				// The video download columns include mvBitrate, which the v5-to-v6 copy in migrate
				// also carries.
				String[] mv_download_cloumns = {"_id","fileName","filePath",
						"mvHash","singer","mvBitrate",
						"add_date","modified_date"};


				long t1, t2;
				t1 = System.currentTimeMillis();
				// preCalHashValue befor beginTransaction
				preCalculateHashValues(v6);
				DebugLog.info("BLUE-dbup", "preCalculateHashValue time cost " + (t1 - startTime));
				// Everything from here to setTransactionSuccessful runs in one transaction on the
				// v6 connection. An exception skips the success mark and goes to the catch.
				v6.beginTransaction();
				copyTableToNewDb(v6,"kugou_channellists",channellist_cloumns);
				copyTableToNewDb(v6,"kugou_full_screen_avatar",avatar_cloumns);
				copyTableToNewDb(v6,"kugou_lyr_offsets",offsets_cloumns);
				copyTableToNewDb(v6,"kugou_mv_download",mv_download_cloumns);
				t2 = System.currentTimeMillis();
				if (DebugLog.isDebug)
					DebugLog.info("BLUE-dbup", "init time cost " + (t2 - t1));
				t1 = t2;

				// Local songs go first. Every later step merges into the v7 song rows and nameSet
				// entries this step creates.
				restoreSongTable(v6);
				t2 = System.currentTimeMillis();
				DebugLog.info("BLUE-dbup", "restoreSongTable time cost " + (t2 - t1));
				t1 = t2;

				// Downloads come after songs. The second pass of restoreDownloadTable resolves
				// downloaded songs through the file rows and local music links that
				// restoreSongTable wrote.
				restoreDownloadTable(v6);
				t2 = System.currentTimeMillis();
				DebugLog.info("BLUE-dbup", "restoreDownloadTable time cost " + (t2 - t1));
				t1 = t2;
				// restorePlaySongs runs here without resetting t1, so its time is included in the
				// next logged measurement together with restorePlaylistTable.
				restorePlaySongs(v6);
				// Playlists are cleared in newdb and recopied from v6 before any playlist song is
				// linked to them.
				restorePlaylistTable(v6);
				t2 = System.currentTimeMillis();
				DebugLog.info("BLUE-dbup", "restorePlaylistTable time cost " + (t2 - t1));
				t1 = t2;

				// Playlist songs are restored after the playlists and before the operate table,
				// which looks up the new song ids these inserts create.
				restorePlaylistSongTable(v6);
				t2 = System.currentTimeMillis();
				DebugLog.info("BLUE-dbup", "restorePlaylistSongTable time cost " + (t2 - t1));
				t1 = t2;

				// The operate table comes last because it remaps song ids to v7 rows that the
				// earlier steps have written.
				restorePlaylistOperateTable(v6);
				t2 = System.currentTimeMillis();
				DebugLog.info("BLUE-dbup", "restorePlaylistOperateTable time cost " + (t2 - t1));

				// Marks the transaction for commit; endTransaction in the finally block then
				// closes it.
				v6.setTransactionSuccessful();
				IntentFilter mFilter = new IntentFilter();
				mFilter.addAction("com.zaltatro.android.action.ACTION_UPGRADE_DB_FINISH");
				// A CheckFileReceiver is registered for the finish action just before that action
				// is broadcast, so it can receive the signal that the upgrade finished.
				BroadcastHelper.registerReceiver(new CheckFileReceiver(), mFilter);
				BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.ACTION_UPGRADE_DB_FINISH"));
			}
		}
		catch (Exception v7)
		{
			if (DebugLog.isDebug)
			{
				DebugLog.debug("BLUE-dbup", "upgrade exception " + v7.getMessage());
			}

			if (DebugLog.isDebug)
				DebugLog.info("数据库数据恢复异常----" + v7.getMessage());

			DebugLog.error(v7);
		}
		finally
		{
			// v6 is non-null only once the raw connection was opened. Nothing is ended or closed
			// when the method returned early or no v6 file existed.
			if (v6 != null)
			{
				v6.endTransaction();
				v6.close();
			}
			// The total covers the whole method, including the wait for the hash workers.
			// hashCalcTime covers only hashing done inside tryInsertSong.
			DebugLog.info("BLUE-dbup", "upgrade v6ToV7 end total time cost " + (System.currentTimeMillis() - startTime) + ", hash calculation time cost is "
					+ hashCalcTime);
		}
	}
	/**
	 * Records a hash as present in the new songs table. Lower-casing makes later lookups
	 * case-insensitive, and empty keys are ignored.
	 */
	private static void addHashKey(String key)
	{
		if (TextUtils.isEmpty(key))
			return;
		nameSet.add(key.toLowerCase());
	}
	/**
	 * Records all three hashes that a merged KGMusic carries, so a later song matching any of them
	 * merges into the same row.
	 */
	private static void addMusicHashes(KGMusic m)
	{
		if (m == null)
			return;
		if (!TextUtils.isEmpty(m.getHash()))
		{
			nameSet.add(m.getHash().toLowerCase());
		}
		if (!TextUtils.isEmpty(m.getM4aHash()))
		{
			nameSet.add(m.getM4aHash().toLowerCase());
		}
		if (!TextUtils.isEmpty(m.getHash320()))
		{
			nameSet.add(m.getHash320().toLowerCase());
		}
	}
	/**
	 * Does the same as addMusicHashes for an old KGSong. It is called after insertSong2 has
	 * written the song as a new row.
	 */
	private static void addSongHashes(KGSong song)
	{
		if (song == null)
			return;
		if (!TextUtils.isEmpty(song.getHash()))
		{
			nameSet.add(song.getHash().toLowerCase());
		}
		if (!TextUtils.isEmpty(song.getM4aHash()))
		{
			nameSet.add(song.getM4aHash().toLowerCase());
		}
		if (!TextUtils.isEmpty(song.getHash320()))
		{
			nameSet.add(song.getHash320().toLowerCase());
		}
	}
	/**
	 * True when the lower-cased key was recorded. A null or empty key is never reported as
	 * present.
	 */
	private static boolean containsHashKey(String key)
	{
		if (TextUtils.isEmpty(key))
			return false;
		return nameSet.contains(key.toLowerCase());
	}
	/**
	 * Looks up a cached hash by lower-cased path, so paths that differ only in letter case share
	 * one entry. Returns null for an empty path or a miss.
	 */
	private static CacheEntry getCacheEntry(String path)
	{
		if (TextUtils.isEmpty(path))
		{
			return null;
		}
		return entries.get(path.toLowerCase());
	}
	// Removes local music entries (and their files and download tasks) whose file no longer exists
	public static void removeMissingLocalMusic()
	{
		ArrayList<LocalMusic> localMusics = LocalMusicDao.getLocalMusicWithFile(-1);
		if (localMusics != null && localMusics.size() > 0)
		{
			List<LocalMusic> missing = new ArrayList<LocalMusic>();
			for (LocalMusic music : localMusics)
			{
				// A null entry is skipped. An entry with an empty path counts as missing, as does
				// one whose file is gone.
				if (music == null || !TextUtils.isEmpty(music.getFilePath()) && new LocalFile(music.getFilePath()).exists())
				{
					continue;
				}
				missing.add(music);
			}
			if (missing.size() > 0)
			{
				// The file ids of the missing entries drive all three removals, which run in this
				// order: the file manager's records, the local music rows, then the download
				// tasks.
				long[] fileIds = new long[missing.size()];
				for (int i = 0; i < missing.size(); i++)
				{
					fileIds[i] = missing.get(i).getFileId();
				}
				FileHolderUtils.removeFiles(fileIds);
				LocalMusicDao.deleteLocalMusicByFileIds(fileIds);
				DownloadTaskDao.deleteDownloadTaskByFileIds(fileIds);
			}
		}
	}
	/**
	 * Stores a hash for a path, with both lower-cased; an empty path or hash leaves the cache
	 * untouched. A later put for the same path replaces the earlier entry, which is how
	 * tryInsertSong sets flag to true after writing the hash. Example: ("/Music/A.mp3", "ABC",
	 * false) stores key "/music/a.mp3" with text "abc" and flag false.
	 */
	private static void putHashCache(String path, String hashKey, boolean isDbUpdated)
	{
		if (TextUtils.isEmpty(path) || TextUtils.isEmpty(hashKey))
		{
			return;
		}
		CacheEntry e = new CacheEntry();
		e.text = hashKey.toLowerCase();
		e.flag = isDbUpdated;
		entries.put(path.toLowerCase(), e);
	}
	/**
	 * Copies the playlist operation rows into newdb, renaming three columns, then rewrites each
	 * copied row's musicId from the old v6 song id to the id of the matching v7 song. A row keeps
	 * the old id in musicId when its old song is not found exactly once, or when that song's hash
	 * matches no v7 song.
	 */
	private static void restorePlaylistOperateTable(DatabaseWrapper db)
	{
		if (DebugLog.isDebug)
		{
			DebugLog.info("BLUE-dbup", "restorePlaylistOperateTable");
		}
		// Source columns in the v6 table, paired by position with the target list below. songId
		// lands in musicId, and the two date columns land in addtime and updatetime.
		String[] from = {"_id","type","songId",
				"localListId","serverListId","playlistName",
				"hashValue","duration","size","weight",
				"bitrate","displayName","extname","fileID",
				"listVersion","add_date","modified_date","useraccount",
				"status"};
		String[] to = {"_id","type","musicId",
				"localListId","serverListId","playlistName",
				"hashValue","duration","size","weight",
				"bitrate","displayName","extname","fileID",
				"listVersion","addtime","updatetime","useraccount",
				"status"
		};

		initNewDbData(db, "kugou_playlist_operate", from, to);

		// Only rows that refer to a song need remapping; rows with a null or zero songId are left
		// as copied.
		Cursor c = db.rawQuery("select songId, _id from kugou_playlist_operate where songId is not null and songId <> 0", null);
		long oldId, newId;

		if (c != null)
		{
			c.moveToFirst();
			while (!c.isAfterLast())
			{
				oldId = c.getInt(0);

				// Looks up the old song in the v6 songs table by its _id. The remap needs exactly
				// one result.
				Cursor cc = db.rawQuery("select * from kugou_songs where _id = " + oldId, null);
				List<KGSong> songs = KGSongDao.getSimpleKGSongListForCursor(cc, "");

				if (songs != null && songs.size() == 1)
				{
					String hash = songs.get(0).getHash();

					// A v7 song matches when the old main hash equals its main hash column or its
					// m4a, 320 or sq hash column.
					String where = TableNames.getHashColumn() + " = ? OR ";
					where += "m4a_hash = ? OR ";
					where += "hash_320 = ? OR ";
					where += "sq_hash = ?";
					Cursor cursor = db.rawQuery("select * from newdb.kugou_songs where " + where, new String[]{hash, hash, hash, hash});
					List<KGMusic> nsongs = KGMusicDao.getKGMusicFromCursor(cursor);

					if (nsongs != null && nsongs.size() > 0)
					{
						// When several v7 songs share the hash, the first one returned is used.
						newId = nsongs.get(0).getId();
						String oldWhere = "_id =? ";
						// The copy kept each row's _id, so the v6 row's _id addresses the same row
						// in newdb.
						String[] whereVals = {String.valueOf(c.getLong(1))};
						ContentValues values = new ContentValues(1);
						values.put("musicId", newId);
						db.update("newdb.kugou_playlist_operate", values, oldWhere, whereVals);
					}
					cursor.close();
				}
				c.moveToNext();
			}
			c.close();
		}
	}
	/**
	 * Rebuilds playlist membership. For every v6 playlist except the one whose list id is 2, each
	 * song is inserted or merged into the v7 songs table and linked to the playlist once. For
	 * lists with permission 1, songs that have a file path also get a file holder row; those with
	 * source kind 2 also get a file row and a download state row, so the list's offline copies
	 * stay attached to it.
	 */
	private static void restorePlaylistSongTable(DatabaseWrapper db)
	{
		if (DebugLog.isDebug)
		{
			DebugLog.info("BLUE-dbup", "restorePlaylistSongTable");
		}

		Cursor cursor = db.rawQuery("select * from kugou_playlists", null);
		List<Playlist> playlists = KGPlayListDao.getPlaylistsFromCursor(cursor, false);
		cursor.close();
		// A null playlist list ends this step without error, and no playlist song is restored.
		if (playlists == null)
		{
			Log.e("BLUE-dbup", "got empty playlists in v6 db");
			return;
		}

		for (Playlist pls : playlists)
		{
			int plsId = pls.getListId();
			cursor = db.rawQuery("select * from kugou_playlist_songs where playlistid = " + plsId, null);

			// The v6 list id serves both as the playlist id in newdb.playlistsong and as the
			// argument for the offline folder name below.
			long playlistId = plsId;
			List<KGSong> songs = PlaylistSongDao.getSongsFromCursor(cursor, playlistId, "");
			cursor.close();

			// The songs of the list with id 2 are read but not restored.
			if (plsId == 2)
			{
				continue;
			}

			// Per-playlist set of v7 song ids already linked. A song that merges into an earlier
			// row returns that row's id, and this set stops it from being linked twice to the same
			// list.
			Set<Long> insertedIds = new HashSet<Long>();

			for (KGSong s : songs)
			{
				// The file row is inserted before insertSong. When the song has no hash,
				// updateHashValue can then find the row by path and store the computed hash on it.
				if (pls.getPermission() == 1 && !TextUtils.isEmpty(s.getFilePath()) && s.getSourceKind() == 2)
				{
					ContentValues fileV = buildSongValues(s);
					db.insert("file", null, fileV);
				}
				s.setProgress(100);

				// insertSong hashes the file when the song has no hash. It returns -1 when neither
				// a hash nor an existing file is available, or when the merge target is missing.
				long songId = insertSong(db, s);
				if (songId <= 0)
				{
					DebugLog.debug("BLUE-dbup", "insert music line failed, might because no hash value and no filepath, " + s.getSongName());
					continue;
				}

				if (!insertedIds.contains(songId))
				{
					// The link row carries the song's create and update times from v6.
					long ret = db.insert("newdb.playlistsong", null,
							PlaylistSongValues.create(playlistId, songId, s.getCreateTime(), s.getUpdateTime()));
					if (ret <= 0)
					{
						DebugLog.debug("BLUE-dbup", "insertPlaylistSong failed: " + s.getSongName() + " " + s.getHash());
					}
					else
					{
						insertedIds.add(songId);
					}
				}

				// For lists with permission 1, files are attached to the list's offline holder
				// when the song has source kind 2 or owner type 0. The file row must already exist
				// and is found by path.
				if (pls.getPermission() == 1 && !TextUtils.isEmpty(s.getFilePath())
						&& (s.getSourceKind() == 2 || s.getOwnerType() == 0))
				{
					// Looks the file up by path. A result of -1 means no row, for example an
					// owner-type-0 song whose path got no file row here and none from
					// restoreSongTable.
					long fileId = findFileId(s.getFilePath(), db);
					if (songId > 0 && fileId > 0)
					{
						// The holder name comes from DownloadManager2.getFolder for this list id,
						// which ties the file to that list's offline folder.
						ContentValues holderV = buildHolderValues(fileId, FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getType(), DownloadManager2.getFolder(playlistId));
						db.insert("file_holder", null, holderV);

						if (s.getSourceKind() == 2)
						{
							String hash = s.getHash();
							long fileSize = s.getFileSize();
							// The file hash and size follow the song's source type: 2 takes the
							// m4a hash and size, 3 takes the 320 hash and size, and any other
							// value keeps the main hash and size. Example: source type 3 stores
							// getHash320() as filehash and getSize320() as both file and
							// downloaded size.
							switch (s.getSourceType())
							{
							default:
								hash = s.getHash();
								fileSize = s.getFileSize();
								break;

							case 2:
								hash = s.getM4aHash();
								fileSize = s.getM4aSize();
								break;

							case 3:
								hash = s.getHash320();
								fileSize = s.getSize320();
								break;
							}
							// The state row is keyed by the main hash plus the source type, for
							// example "ab12-3", and marked complete.
							ContentValues stateV = buildDownloadStateValues(s.getHash(), hash, s.getSourceType(), fileId, true, fileSize);
							db.insert("file_downloading", null, stateV);
						}
					}
				}
			}
		}
	}
	/**
	 * Computes hashes for every distinct file path of a v6 playlist song that has no hash,
	 * spreading the paths over worker threads. Returns true only when the pool terminated within
	 * ten minutes. Results go into the entries cache with flag false, and the workers skip files
	 * that do not exist.
	 */
	private static boolean preCalculateHashValues(DatabaseWrapper db)
	{
		List<String> paths = new ArrayList<String>();

		// DISTINCT stops a file shared by several playlists from being hashed twice.
		Cursor cursor = db.rawQuery("select DISTINCT filePath from kugou_playlist_songs where (" + SongColumns.HASH.getName()
				+ " is null or " + SongColumns.HASH.getName() + " = '') and (filePath is not null and filePath <> '')", null);

		boolean r = false;
		if (cursor != null)
		{
			try
			{
				while (cursor.moveToNext())
				{
					String filePath = cursor.getString(0);
					if (!TextUtils.isEmpty(filePath))
					{
						paths.add(filePath);
					}
				}
			}
			catch (Exception e)
			{
				// A read error keeps the paths collected so far, and the workers still run on
				// them.
				DebugLog.error(e);
			}
			finally
			{
				cursor.close();
			}
		}

		// The list is handed over before any worker starts, because nextFilePath throws if it was
		// never set.
		HashCalcTask.setFilePaths(paths);

		ExecutorService executor = Executors.newCachedThreadPool();
		// One task per core plus two, with a minimum of three. For example, 1 core gives 3 tasks
		// and 8 cores give 10.
		int numOfThreads = Runtime.getRuntime().availableProcessors() + 2;
		if (numOfThreads < 3)
		{
			numOfThreads = 3;
		}

		if (DebugLog.isDebug)
		{
			DebugLog.debug("BLUE-dbup", "doing preCalHashValue in " + numOfThreads + " runnable");
		}
		for (int i = 0; i < numOfThreads; ++i)
		{
			// Each task pulls paths from the shared list until it is empty, so the task count only
			// sets how many files are hashed at once.
			executor.execute(HashCalcTask.create());
		}
		// shutdown lets the submitted tasks finish but accepts no new ones, which awaitTermination
		// needs in order to return before its timeout.
		executor.shutdown();

		if (DebugLog.isDebug)
		{
			DebugLog.debug("BLUE-dbup", "preCalculateHashValue shutdown is called");
		}
		try
		{
			// Blocks the migration for up to ten minutes. A false result means some tasks were
			// still running; they keep going in the background, and tryInsertSong hashes any path
			// whose entry is not cached yet when it gets there.
			r = executor.awaitTermination(10, TimeUnit.MINUTES);
		}
		catch (InterruptedException e)
		{
			if (DebugLog.isDebug)
			{
				DebugLog.debug("BLUE-dbup", "HashValue pre calculation got timeout which is " + 10 + " minutes");
			}
			DebugLog.error(e);
		}
		return r;
	}
	/**
	 * Inserts or merges with hashing by file path allowed. Every restore step except
	 * restoreSongTable uses this form.
	 */
	private static long insertSong(DatabaseWrapper db, KGSong song)
	{
		return tryInsertSong(db, song, true);
	}
	/**
	 * Returns the v7 song id for an old song, inserting a new row or merging into an existing one.
	 * A song with neither hash nor path gives -1. When the song has no hash and
	 * allowFilePathSearch is true, the hash comes from the cache, from a hash stored in the file,
	 * or from its MD5, in that order, and -1 results if none is found. When the flag is false, a
	 * song without a hash is matched only by its m4a or 320 hash, or inserted as it is.
	 */
	private static long tryInsertSong(DatabaseWrapper db, KGSong song, boolean allowFilePathSearch)
	{
		String hash = null;
		if (song == null || (TextUtils.isEmpty(song.getHash()) && TextUtils.isEmpty(song.getFilePath())))
		{
			return -1;
		}
		if (TextUtils.isEmpty(song.getHash()) && allowFilePathSearch)
		{
			if (!TextUtils.isEmpty(song.getFilePath()))
			{
				// Only an existing file can be hashed. For a missing file the hash stays null and
				// the method returns -1 below.
				File v7f = new LocalFile(song.getFilePath());
				if (v7f.exists())
				{
					boolean isDbUpdated = false;
					// A cache hit from preCalculateHashValues avoids reading the file inside the
					// transaction.
					CacheEntry e = getCacheEntry(song.getFilePath());
					if (e != null)
					{
						hash = e.text;
						isDbUpdated = e.flag;
					}
					// On a cache miss, a hash stored in the file is preferred and an MD5 of its
					// contents is the fallback. The time spent is added to hashCalcTime.
					if (TextUtils.isEmpty(hash))
					{
						long t1, t2;
						t1 = System.currentTimeMillis();
						if (FileUtils2.hasEmbeddedHash(song.getFilePath()))
						{
							hash = FileUtils2.readEmbeddedHash(song.getFilePath());
						}
						if (TextUtils.isEmpty(hash))
						{
							hash = Md5Utils.getFileMd5(v7f.getPath());
						}
						t2 = System.currentTimeMillis();
						hashCalcTime += (t2 - t1);
						if (!TextUtils.isEmpty(hash))
						{
							// Caches the hash with flag true first, then writes it to the file row
							// at this path and to the song linked to that file.
							putHashCache(song.getFilePath(), hash, true);
							updateHashValue(db, hash, song.getFilePath());
						}
					}
					else
					{
						DebugLog.info("BLUE-dbup", "tryInsert: hit filepath hashvalue cache: " + song.getFilePath() + " isDbUpdated? " + isDbUpdated);
						// A precomputed hash still has flag false, so the first song that uses it
						// writes it to the database and sets the flag. Later songs with the same
						// path skip that write.
						if (!isDbUpdated)
						{
							putHashCache(song.getFilePath(), hash, true);
							updateHashValue(db, hash, song.getFilePath());
						}
					}

					// Fills a missing or zero size from the file's length in bytes.
					if (song.getFileSize() <= 0)
					{
						song.setFileSize(v7f.length());
					}
				}
			}

			// Without a hash from any source the song cannot be keyed and is dropped.
			if (TextUtils.isEmpty(hash))
			{
				return -1;
			}
			else
			{
				// The computed hash becomes the song's own, so the merge or insert below is keyed
				// on the file's hash.
				song.setHash(hash);
			}
		}
		hash = song.getHash();

		// Picks which of the song's hashes is already known, checking the main, m4a and 320 hashes
		// in that order; the first known one is used to find the existing row. Example: if the
		// main hash was never seen but the m4a hash was recorded earlier, hash becomes the m4a
		// hash.
		if (containsHashKey(hash))
		{
			// the song's own hash is already known
		}
		else if (containsHashKey(song.getM4aHash()))
		{
			hash = song.getM4aHash();
		}
		else if (containsHashKey(song.getHash320()))
		{
			hash = song.getHash320();
		}
		else
			hash = null;

		// No known hash means the song is new for this run and gets its own row.
		if (TextUtils.isEmpty(hash))
		{
			return insertSong2(db, song);
		}
		else
		{
			// Looks for the existing row by the chosen hash in the main hash column or the m4a,
			// 320 or sq hash column.
			String where = TableNames.getHashColumn() + " = ? OR ";
			where += "m4a_hash = ? OR ";
			where += "hash_320 = ? OR ";
			where += "sq_hash = ?";

			Cursor c = db.rawQuery("select * from newdb.kugou_songs where " + where, new String[]{hash, hash, hash, hash});

			List<KGMusic> songsInV7 = KGMusicDao.getKGMusicFromCursor(c);
			// A hash recorded in nameSet that matches no row gives -1.
			if (songsInV7 == null || songsInV7.size() == 0)
			{
				if (DebugLog.isDebug)
				{
					DebugLog.debug("BLUE-dbup", "database does not contain a music with this hash " + hash + " wtf!");
				}

				return -1;
			}
			else
			{
				// Several matches are only logged; the first row is the merge target.
				if (songsInV7.size() > 1)
				{
					if (DebugLog.isDebug)
					{
						DebugLog.debug("BLUE-dbup", "database containes more than one record with this hash " + hash);
					}
				}

				// Merges the old song's data into the existing row and returns that row's id.
				return mergeAndUpdate(db, songsInV7.get(0), song.getKGMusic());
			}
		}
	}


  /**
   * Writes a newly computed hash for a file path. It first fills musichash and filehash on the
   * file row at that path, if both are empty. If no v7 song has this main hash yet, the song
   * linked to that file through newdb.localmusic gets it as its main hash. Otherwise the linked
   * song is treated as a duplicate: local music rows pointing at it are moved to the existing
   * song, and the duplicate row is deleted.
   */
  private static void updateHashValue(DatabaseWrapper db, String hash, String filePath)
  {
    ContentValues fileValues = new ContentValues();
    fileValues.put("musichash", hash);
    fileValues.put("filehash", hash);
    // Only rows whose two hash columns are both empty are filled, so a file that already has a
    // hash keeps it.
    int fileCount = db.update("file", fileValues, "filepath=? and (filehash is null or filehash = '') and (musichash is null or musichash = '')", new String[] { filePath });
    if (DebugLog.isEnabled)
      DebugLog.info("BLUE-dbup", "update hashValue in file, update count " + fileCount);
    List musicList = KGMusicDao.getKGMusicFromCursor(db.rawQuery("select * from newdb.kugou_songs where " + TableNames.getHashColumn() + " = ?", new String[] { hash }));
    if ((musicList == null) || (musicList.size() == 0))
    {
      ContentValues songValues = new ContentValues();
      songValues.put(TableNames.getHashColumn(), hash);
      try
      {
        // The subquery finds the song linked to the file by its path and the hash just written, so
        // this update depends on the file update above having matched. Only an update of exactly
        // one row records the hash in nameSet.
        if (db.update("newdb.kugou_songs", songValues, "_id = (select songid from newdb.localmusic where " + "fileid in (select fileid from file where " + "filepath = ? and filehash = ? and musichash = ?) " + "LIMIT 1 )", new String[] { filePath, hash, hash }) == 1)
        {
          addHashKey(hash);
          if (DebugLog.isEnabled)
            DebugLog.info("BLUE-dbup", "update music hash value");
        }
      }
      catch (SQLiteConstraintException constraintException)
      {
        // A constraint failure is logged, and the method returns without recording the hash.
        if (DebugLog.isEnabled)
          DebugLog.warn("BLUE-dbup", constraintException.getMessage() + " should not happen! " + hash);
        DebugLog.printStackTrace(constraintException);
      }
      return;
    }
    // A song with this hash already exists: point the file's local music at it and drop the duplicate
    long existingId = ((KGMusic)musicList.get(0)).getId();
    // Finds the song the file is linked to with the same subquery as above. Without a link there
    // is nothing to repoint.
    List fileMusicList = KGMusicDao.getKGMusicFromCursor(db.rawQuery("select * from newdb.kugou_songs where " + ("_id = (select songid from newdb.localmusic where " + "fileid in (select fileid from file where " + "filepath = ? and filehash = ? and musichash = ?) " + "LIMIT 1 )"), new String[] { filePath, hash, hash }));
    if ((fileMusicList == null) || (fileMusicList.size() <= 0))
      return;
    long duplicateId = ((KGMusic)fileMusicList.get(0)).getId();
    ContentValues localMusicValues = new ContentValues();
    localMusicValues.put("songid", Long.valueOf(existingId));
    // Every local music row of the duplicate moves to the existing song. The duplicate row is
    // deleted only if at least one row moved.
    int localMusicCount = db.update("newdb.localmusic", localMusicValues, "songid = " + duplicateId, null);
    if (localMusicCount > 0)
    {
      if (DebugLog.isEnabled)
        DebugLog.info("BLUE-dbup", localMusicCount + " locaMusics updated songid from " + duplicateId + " to " + existingId);
      if (db.delete("newdb.kugou_songs", "_id = " + duplicateId, (String[])null) > 0)
        if (DebugLog.isEnabled)
          DebugLog.info("BLUE-dbup", "deleted music record " + duplicateId);
    }
  }

  /**
   * Inserts the old song as a new v7 row. On success all three of its hashes are recorded, so
   * later songs with any of them merge into this row. Returns the insert's result, which callers
   * treat as a failure when it is not positive.
   */
  private static long insertSong2(DatabaseWrapper db, KGSong song)
  {
    ContentValues values = KGMusicDao.assembleKGMusicValuesFromOldSong(song);
    long rowId = db.insert("newdb.kugou_songs", null, values);
    if (rowId > 0L)
    {
      addSongHashes(song);
    }
    else if (DebugLog.isEnabled)
    {
      DebugLog.warn("BLUE", "doInsert failed, name " + song.getDisplayName());
    }
    return rowId;
  }

  /**
   * Merges other into the existing row music, keeping the higher version, and writes the result
   * over that row. If exactly one row was updated, the merged hashes are recorded; when the main
   * hash changed, file rows still carrying the old main hash are moved to the new one. Returns
   * music's id whether or not the update succeeded.
   */
  private static long mergeAndUpdate(DatabaseWrapper db, KGMusic music, KGMusic other)
  {
    String oldHash = music.getHashValue();
    KGMusic merged = KGMusicDao.mergeMusicInfo(music, other);
    // The merged record takes other's version only when it is strictly newer. For example,
    // versions 3 and 5 give 5, while 5 and 3 keep the version from mergeMusicInfo.
    if ((other != null) && (other.getVersion() > music.getVersion()))
      merged.setVersion(other.getVersion());
    ContentValues values = KGMusicDao.assembleKGMusicValuesForUpdate(merged, true);
    int count = db.update("newdb.kugou_songs", values, "_id = " + music.getId(), null);
    if (count != 1)
    {
      if (DebugLog.isEnabled)
        DebugLog.warn("BLUE", "doMergeAndUpdate error, updated " + count + " rows");
    }
    else
    {
      addMusicHashes(merged);
      // File rows refer to songs by main hash, so they follow the song when the merge changes it.
      // Example: old main hash "a" and merged main hash "b" turn every file row with musichash "a"
      // into "b".
      if ((!TextUtils.isEmpty(oldHash)) && (!oldHash.equals(merged.getHashValue())))
      {
        ContentValues fileValues = new ContentValues();
        fileValues.put("musichash", merged.getHashValue());
        int fileCount = db.update("file", fileValues, "musichash =?", new String[] { oldHash });
        if (DebugLog.isEnabled)
          DebugLog.info("BLUE", "file table hashvalue updated, count " + fileCount);
      }
    }
    return music.getId();
  }

  /**
   * Replaces newdb's playlist rows with the v6 ones, keeping _id and the other listed columns.
   * Clearing first means a repeated run does not meet rows with the same ids.
   */
  private static void restorePlaylistTable(DatabaseWrapper db)
  {
    if (DebugLog.isEnabled)
      DebugLog.info("BLUE-dbup", "restorePlaylistTable");
    deleteTable(db, "kugou_playlists", true);
    String[] columns = { "_id", "name", "type", "create_type", "list_id", "weight", "version", "add_date", "modified_date", "status", "userAccount", "list_type", "list_create_userid", "list_create_listid", "list_create_username", "list_ico", "list_tags", "list_intro", "list_create_version", "list_create_source", "list_create_time", "list_fav_version", "list_musiclib_id" };
    copyTableToNewDb(db, "kugou_playlists", columns);
  }

  /**
   * Carries the v6 local songs over. Each song gets a file row, then a v7 song through
   * tryInsertSong without file hashing. When that succeeds, it also gets a local music link and,
   * if the file row was inserted, a local file holder.
   */
  private static void restoreSongTable(DatabaseWrapper db)
  {
    // Reads the v6 songs table with WHERE type=0 AND (is_delete=0 OR is_delete IS NULL), so songs
    // that were never flagged and songs with a null flag are both kept.
    String query = "SELECT * FROM " + "kugou_songs" + " WHERE " + "type" + "=" + 0 + " AND " + "(" + "is_delete" + "=" + "0" + " OR " + "is_delete" + " IS " + " NULL " + ")";
    Cursor cursor = db.rawQuery(query, null);
    KGSong[] songs = KGSongDao.getKGSongArrayForCursor(cursor, "");
    if (DebugLog.isEnabled)
    {
      String message = "old song count:";
      int count;
      if (songs == null)
        count = 0;
      else
        count = songs.length;
      DebugLog.info("databaseV7", message + count);
    }
    if ((songs != null) && (songs.length > 0))
    {
      for (KGSong song : songs)
      {
        // The file row goes in before the song so that its id is ready for the local music link.
        ContentValues fileValues = buildSongValues(song);
        long fileId = db.insert("file", null, fileValues);
        // File hashing is off in this step. A local song without a hash is keyed only by its m4a
        // or 320 hash, or inserted without one.
        long songId = tryInsertSong(db, song, false);
        if (songId > 0L)
        {
          // The link keeps the old add time, parsed as a long with 0 as the fallback.
          ContentValues localMusicValues = buildSongFileValues(songId, fileId, StringUtils.parseLong(song.getAddTime(), 0L));
          db.insert("newdb.localmusic", null, localMusicValues);
          if (fileId != -1L)
          {
            ContentValues holderValues = buildFromEntity(fileId, FileHolderType.FILE_HOLDER_TYPE_LOCAL);
            db.insert("file_holder", null, holderValues);
          }
        }
      }
    }
  }

  /**
   * Converts v6 download records with ext2 1, state 5 and class 1 into v7 file rows, listen-type
   * file holders and file download state rows. For each record the v7 song is found or created by
   * hash. Records without a usable hash are skipped.
   */
  private static void restorePlaySongs(DatabaseWrapper db)
  {
    if (DebugLog.isEnabled)
      DebugLog.info("databaseV7", "restorePlaySongs");
    StringBuffer queryBuffer = new StringBuffer();
    // Builds SELECT * FROM <v6 downloads> WHERE ext2=1 AND state= 5  AND classid=1.
    queryBuffer.append("SELECT * FROM ").append("kugou_download").append(" WHERE ").append("ext2").append("=").append(1).append(" AND ").append("state").append("= 5 ").append(" AND ").append("classid").append("=").append(1);
    String query = queryBuffer.toString();
    Cursor cursor = db.rawQuery(query, null);
    List<DownloadFile> downloadFiles = readDownloadFiles(cursor);
    for (DownloadFile downloadFile : downloadFiles)
    {
      String hash = downloadFile.getMusicHash();
      if (hash == null)
        hash = "";
      // The key is split on '-' into hash, extension and an optional quality. For example,
      // "ab12-mp3-1" gives keyHash "ab12", extName "mp3" and quality 1. A key with fewer than two
      // parts throws at keyParts[1], and the exception reaches the catch in upgradeV6ToV7.
      String[] keyParts = downloadFile.getKey().split("-");
      if (keyParts == null)
        continue;
      String keyHash = keyParts[0];
      String extName = keyParts[1];
      int quality;
      // Quality comes from the key's third part, or from the record's quality text for a two-part
      // key. The key's hash stands in for a missing music hash only at quality 0 or 1. A value
      // that fails to parse leaves quality 0 and skips that fallback.
      if (keyParts.length == 3)
      {
        quality = 0;
        try
        {
          quality = Integer.valueOf(keyParts[2]).intValue();
          if ((TextUtils.isEmpty(hash)) && ((quality == 0) || (quality == 1)))
            hash = keyHash;
        }
        catch (Exception exception)
        {
          DebugLog.printStackTrace(exception);
          if (DebugLog.isEnabled)
            DebugLog.info("databaseV7", "get downloading file quality exception:" + keyParts[2]);
        }
      }
      else
      {
        quality = 0;
        try
        {
          quality = Integer.valueOf(downloadFile.getQualityText()).intValue();
          if ((TextUtils.isEmpty(hash)) && ((quality == 0) || (quality == 1)))
            hash = keyHash;
        }
        catch (Exception exception)
        {
          DebugLog.printStackTrace(exception);
          if (DebugLog.isEnabled)
            DebugLog.info("databaseV7", "get downloading file quality exception:" + downloadFile.getQualityText());
        }
      }
      String displayName = StringUtils.getFileNameWithoutExt(downloadFile.getFilePath());
      // With no hash from either source, the record is dropped.
      if (TextUtils.isEmpty(hash))
        continue;
      // Duration and size come from a v6 song whose ProviderContract.Songs.getDatabaseName()
      // column equals the hash and whose quality matches. The size column is chosen by quality
      // level. An unknown level or no matching song leaves size 0.
      KGSong[] oldSongs = KGSongDao.getKGSongArrayForCursor(db.rawQuery("SELECT * FROM kugou_songs WHERE " + ProviderContract.Songs.getDatabaseName() + "=? AND quality=?", new String[] { hash, "" + quality }), "");
      long duration = 0L;
      long size;
      if ((oldSongs != null) && (oldSongs.length > 0) && (oldSongs[0] != null))
      {
        duration = oldSongs[0].getDuration();
        if (quality == QualityLevel.QUALITY_LOW.getValue())
          size = oldSongs[0].getLowQualitySize();
        else if (quality == QualityLevel.QUALITY_STANDARD.getValue())
          size = oldSongs[0].getSize();
        else if (quality == QualityLevel.QUALITY_HIGHEST.getValue())
          size = oldSongs[0].getHighQualitySize();
        else if (quality != QualityLevel.QUALITY_SUPER.getValue())
          size = 0L;
        else
          size = oldSongs[0].getSuperQualitySize();
      }
      else
      {
        size = 0L;
      }
      // The file row takes the size from the old song and the downloaded file's path.
      long fileId = db.insert("file", null, buildMusicFileValues(hash, keyHash, quality, extName, displayName, duration, size, downloadFile.getFilePath()));
      // Reuses a v7 song that already has this main hash. Otherwise it converts the v6 song with
      // that hash, or builds a bare song from the display name, hash and extension.
      Cursor songCursor = db.rawQuery("SELECT _id FROM newdb.kugou_songs WHERE " + TableNames.getHashColumn() + "=?", new String[] { hash });
      long songId;
      if ((songCursor != null) && (songCursor.getCount() > 0))
      {
        songCursor.moveToFirst();
        songId = songCursor.getLong(0);
        try
        {
          songCursor.close();
        }
        catch (Exception ignored)
        {
          // closing failures are not relevant here
        }
      }
      else
      {
        if (songCursor != null)
          songCursor.close();
        KGSong[] matchingSongs = KGSongDao.getKGSongArrayForCursor(db.rawQuery("SELECT * FROM kugou_songs WHERE " + ProviderContract.Songs.getDatabaseName() + "=?", new String[] { hash }), "");
        if ((matchingSongs != null) && (matchingSongs.length > 0))
        {
          songId = insertSong(db, matchingSongs[0]);
        }
        else
        {
          // The bare song has only its display name, hash and extension set before insertion.
          KGSong newSong = new KGSong("");
          newSong.setDisplayName(displayName);
          newSong.setHashValue(hash);
          newSong.setExtName(extName);
          songId = insertSong(db, newSong);
        }
      }
      // Both a file row and a song id are needed before the listen holder and download state rows
      // are added. The state copies the record's completion flag and total size.
      if ((fileId != -1L) && (songId != -1L))
      {
        db.insert("file_holder", null, buildFromEntity(fileId, FileHolderType.FILE_HOLDER_TYPE_LISTEN));
        db.insert("file_downloading", null, buildDownloadStateValues(hash, keyHash, quality, fileId, downloadFile.isCompleted(), downloadFile.getTotalSize()));
      }
    }
  }

  /**
   * Carries unfinished v6 downloads into v7, then attaches downloaded songs to the download
   * holder. Music downloads get a file row without a path, a download holder, an incomplete state
   * and an incomplete download task. Class-6 records are keyed by their key string instead of a
   * hash. The second pass marks v6 songs with net type 3 or 5 as completed downloads, finding
   * their file and song rows either by hash and quality or by path.
   */
  private static void restoreDownloadTable(DatabaseWrapper db)
  {
    if (DebugLog.isEnabled)
      DebugLog.info("databaseV7", "restoreDownloadTable");
    StringBuffer queryBuffer = new StringBuffer();
    // The condition reads ((ext2 in (2,7,3) and classid = 1 and filePath like '%<temp suffix>') or
    // classid = 6) and state != 5. This selects music downloads still in temporary files plus
    // every class-6 record, none of them in state 5.
    queryBuffer.append("SELECT * FROM ").append("kugou_download").append(" WHERE ").append("((ext2").append(" in (2,7,3)").append(" and ").append("classid = 1").append(" and ").append("filePath like '%" + StoragePaths.tempFileSuffix + "' ").append(") or ").append("classid = 6").append(") and ").append("state != 5");
    List<DownloadFile> downloadFiles = readDownloadFiles(db.rawQuery(queryBuffer.toString(), null));
    for (DownloadFile downloadFile : downloadFiles)
    {
      // Class-6 records take the else branch below. All other records parse their key as
      // restorePlaySongs does.
      if (downloadFile.getClassId() != 6)
      {
        String hash = downloadFile.getMusicHash();
        if (hash == null)
          hash = "";
        String[] keyParts = downloadFile.getKey().split("-");
        if (keyParts == null)
          continue;
        String keyHash = keyParts[0];
        String extName = keyParts[1];
        int quality;
        if (keyParts.length == 3)
        {
          quality = 0;
          try
          {
            quality = Integer.valueOf(keyParts[2]).intValue();
            if ((TextUtils.isEmpty(hash)) && ((quality == 0) || (quality == 1)))
              hash = keyHash;
          }
          catch (Exception exception)
          {
            DebugLog.printStackTrace(exception);
            if (DebugLog.isEnabled)
              DebugLog.info("databaseV7", "get downloading file quality exception:" + keyParts[2]);
          }
        }
        else
        {
          quality = 0;
          try
          {
            quality = Integer.valueOf(downloadFile.getQualityText()).intValue();
            if ((TextUtils.isEmpty(hash)) && ((quality == 0) || (quality == 1)))
              hash = keyHash;
          }
          catch (Exception exception)
          {
            DebugLog.printStackTrace(exception);
            if (DebugLog.isEnabled)
              DebugLog.info("databaseV7", "get downloading file quality exception:" + downloadFile.getQualityText());
          }
        }
        String displayName = StringUtils.getFileNameWithoutExt(downloadFile.getFilePath());
        if (TextUtils.isEmpty(hash))
          continue;
        KGSong[] oldSongs = KGSongDao.getKGSongArrayForCursor(db.rawQuery("SELECT * FROM kugou_songs WHERE " + ProviderContract.Songs.getDatabaseName() + "=? AND quality=?", new String[] { hash, "" + quality }), "");
        long duration = 0L;
        // size starts at 0 and stays 0 when the quality level is unknown or no v6 song matches.
        long size = 0L;
        if ((oldSongs != null) && (oldSongs.length > 0) && (oldSongs[0] != null))
        {
          duration = oldSongs[0].getDuration();
          if (quality == QualityLevel.QUALITY_LOW.getValue())
            size = oldSongs[0].getLowQualitySize();
          else if (quality == QualityLevel.QUALITY_STANDARD.getValue())
            size = oldSongs[0].getSize();
          else if (quality == QualityLevel.QUALITY_HIGHEST.getValue())
            size = oldSongs[0].getHighQualitySize();
          else if (quality == QualityLevel.QUALITY_SUPER.getValue())
            size = oldSongs[0].getSuperQualitySize();
        }
        // The empty path argument keeps filepath out of the file row.
        long fileId = db.insert("file", null, buildMusicFileValues(hash, keyHash, quality, extName, displayName, duration, size, ""));
        Cursor songCursor = db.rawQuery("SELECT _id FROM newdb.kugou_songs WHERE " + TableNames.getHashColumn() + "=?", new String[] { hash });
        long songId;
        if ((songCursor != null) && (songCursor.getCount() > 0))
        {
          songCursor.moveToFirst();
          songId = songCursor.getLong(0);
          try
          {
            songCursor.close();
          }
          catch (Exception ignored)
          {
            // closing failures are not relevant here
          }
        }
        else
        {
          if (songCursor != null)
            songCursor.close();
          KGSong[] matchingSongs = KGSongDao.getKGSongArrayForCursor(db.rawQuery("SELECT * FROM kugou_songs WHERE " + ProviderContract.Songs.getDatabaseName() + "=?", new String[] { hash }), "");
          if ((matchingSongs != null) && (matchingSongs.length > 0))
          {
            songId = insertSong(db, matchingSongs[0]);
          }
          else
          {
            KGSong newSong = new KGSong("");
            newSong.setDisplayName(displayName);
            newSong.setHashValue(hash);
            newSong.setExtName(extName);
            songId = insertSong(db, newSong);
          }
        }
        if ((fileId != -1L) && (songId != -1L))
        {
          db.insert("file_holder", null, buildFromEntity(fileId, FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD));
          // The state row is incomplete with size 0, and the task is incomplete too, which
          // buildDownloadTaskValues stores as downloadstate 5.
          db.insert("file_downloading", null, buildDownloadStateValues(hash, keyHash, quality, fileId, false, 0L));
          db.insert("newdb.downloadtask", null, buildDownloadTaskValues(hash, keyHash, quality, fileId, songId, false));
        }
      }
      else
      {
        // For class-6 records the key serves as both download URL and file key. The quality
        // follows the extension, 0 when it contains m4a and 1 otherwise, and a bare song with only
        // a display name is inserted for the record.
        String key = downloadFile.getKey();
        String filePath = downloadFile.getFilePath();
        String extension = FileUtils2.getExtension(filePath);
        String displayName = StringUtils.getFileNameWithoutExt(filePath);
        int quality;
        if ((extension != null) && (extension.contains("m4a")))
          quality = 0;
        else
          quality = 1;
        // Each class-6 record gets a new bare song row, with no check against existing songs.
        long songId = db.insert("newdb.kugou_songs", null, buildDisplayNameValues(displayName));
        long fileId = db.insert("file", null, buildDownloadUrlValues(key, extension, displayName));
        if ((songId != -1L) && (fileId != -1L))
        {
          db.insert("file_holder", null, buildFromEntity(fileId, FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD));
          db.insert("file_downloading", null, buildFileKeyValues(key, quality, fileId, false));
          db.insert("newdb.downloadtask", null, buildDownloadKeyValues(key, quality, fileId, songId, false));
        }
      }
    }
    // Builds SELECT * FROM <v6 songs> WHERE type = 0 and (netType = 3 or netType = 5 ) and
    // is_delete = 0 ORDER BY add_date.
    StringBuilder songQuery = new StringBuilder().append("SELECT * FROM ").append("kugou_songs").append(" WHERE ").append("type").append(" = ");
    KGSong[] downloadedSongs = KGSongDao.getKGSongArrayForCursor(db.rawQuery(songQuery.append(0).append(" and (").append("netType").append(" = ").append(3).append(" or ").append("netType").append(" = ").append(5).append(" ) ").append(" and ").append("is_delete").append(" = 0").append(" ORDER BY ").append("add_date").toString(), null), "");
    if ((downloadedSongs != null) && (downloadedSongs.length != 0))
    {
      for (KGSong song : downloadedSongs)
      {
        long fileId;
        long songId;
        // A song with a hash is found through the TableNames.keyColumn() column and its file
        // through the hash plus quality. A song without a hash is found by its path in the file
        // table and the local music link that restoreSongTable made.
        if (!TextUtils.isEmpty(song.getHashValue()))
        {
          songId = findNewSongId(song.getHashValue(), db);
          fileId = queryFileId(song.getHashValue(), song.getQuality(), db);
        }
        else
        {
          fileId = findFileId(song.getFilePath(), db);
          songId = findSongIdByFileId(fileId, db);
        }
        if ((songId != -1L) && (fileId != -1L))
        {
          db.insert("file_holder", null, buildFromEntity(fileId, FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD));
          String fileHash = song.getHashValue();
          long fileSize = song.getSize();
          // The file hash and size follow the quality: 2 takes the high-quality hash and size, 3
          // the super-quality ones, and any other value keeps the main hash and size. Example:
          // quality 3 stores getSuperQualityHash() with getSuperQualitySize().
          int quality = song.getQuality();
          if (quality == 2)
          {
            fileHash = song.getHighQualityHash();
            fileSize = song.getHighQualitySize();
          }
          else if (quality == 3)
          {
            fileHash = song.getSuperQualityHash();
            fileSize = song.getSuperQualitySize();
          }
          // Both rows are marked complete and keyed by the main hash plus the quality, for example
          // "ab12-3".
          db.insert("file_downloading", null, buildDownloadStateValues(song.getHashValue(), fileHash, song.getQuality(), fileId, true, fileSize));
          db.insert("newdb.downloadtask", null, buildDownloadTaskValues(song.getHashValue(), fileHash, song.getQuality(), fileId, songId, true));
        }
      }
    }
  }


	/**
	 * Helper for the v7 database, set in onCreate. update, delete, insert, query and both raw
	 * query methods open their databases through it.
	 */
	private DatabaseHelperV7 dbHelper; // 数据库操作帮助类
	private DatabaseWrapper db = null; // 数据库对象


	// 获取一个文件的fileid
	private static long queryFileId(String musichash, int qualitytype, DatabaseWrapper db) {
		// Returns the fileid of the first file row with this music hash and quality type, or -1
		// when none matches or the query fails. The finally block closes the cursor on every path,
		// including the early return.
		Cursor c = null;
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ");
		sql.append("fileid");
		sql.append(" FROM ");
		sql.append("file");
		sql.append(" WHERE ");
		sql.append("musichash");
		sql.append("=? AND ");
		sql.append("qualitytype");
		sql.append("=?");
		try {
			c = db.rawQuery(sql.toString(), new String[] {
					musichash, qualitytype + ""
			});
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				return c.getLong(0);
			}
		} catch (Exception e) {
			return -1;
		} finally {
			if (c != null)
				c.close();
		}
		return -1;
	}

	/** <h2>一些生成value值的方法</h2> */
	private static ContentValues buildDisplayNameValues(String name) {
		// Song values holding only the display name, used for class-6 downloads that have no hash.
		ContentValues cv = new ContentValues();
		cv.put("display_name", name);
		return cv;
	}

	// 返回歌曲
	private static ContentValues buildSongValues(KGSong song) {
		// File row values for an old song. fileuserkey is the hash plus the quality type, for
		// example "ab12-2", or the file path when there is no hash; in that case musichash stays
		// unset for updateHashValue to fill. filesize is read from the file on disk and left out
		// when there is no path.
		ContentValues cv = new ContentValues();
		if (TextUtils.isEmpty(song.getHash())) {
			cv.put("fileuserkey", song.getFilePath());
		} else {
			cv.put("fileuserkey", song.getHash() + "-" + song.getQualityType());
			cv.put("musichash", song.getHash());
		}
		if (!TextUtils.isEmpty(song.getFilePath())) {
			cv.put("filesize", FileUtils2.getFileSize(song.getFilePath()));
		}
		cv.put("extname", song.getExtName());
		cv.put("filepath", song.getFilePath());
		// parentpath falls back to the parent directory of the file path when the song has none.
		if (!TextUtils.isEmpty(song.getParentPath()))
			cv.put("parentpath", song.getParentPath());
		else
			cv.put("parentpath", FileUtils2.getParentPath(song.getFilePath()));
		cv.put("musicname", song.getMusicName());
		cv.put("qualitytype", song.getQualityType());
		cv.put("bitrate", song.getBitrate());
		cv.put("duration", song.getDuration());
		cv.put("singer", song.getSinger());
		cv.put("songname", song.getSongName());
		cv.put("albumname", song.getAlbumName());
		cv.put("file_pinying_name", song.getPinyinName());
		cv.put("file_pinying_name_simple", song.getPinyinNameSimple());
		cv.put("file_digit_name", song.getDigitName());
		cv.put("file_digit_name_simple", song.getDigitNameSimple());
		cv.put("mix_id", song.getMixId());
		// filehash follows the quality type: 0 or 1 takes the main hash, 2 the high-quality hash,
		// 3 the super-quality hash, and any other value keeps the main hash set here.
		String fileHash = song.getHash();
		int qualityType = song.getQualityType();
		// 按品质类型选取对应的文件hash
		if (qualityType == 0 || qualityType == 1) {
			fileHash = song.getHash();
		} else if (qualityType == 2) {
			fileHash = song.getHighQualityHash();
		} else if (qualityType == 3) {
			fileHash = song.getSuperQualityHash();
		}
		cv.put("filehash", fileHash);
		return cv;
	}

	// 返回文件
	private static ContentValues buildMusicFileValues(String musicHash, String filehash, int qualityLevel,
			String extName, String musicName, long duration, long fileSize, String fileName) {
		// File row values for a download record. fileuserkey is the music hash plus the quality
		// level, for example "ab12-1". The music name passes through StringUtils.filter, and
		// filepath is set only for a non-empty fileName, which is how restoreDownloadTable leaves
		// it out.
		ContentValues cv = new ContentValues();
		cv.put("musichash", musicHash);
		cv.put("filehash", filehash);
		cv.put("fileuserkey", musicHash + "-" + qualityLevel);
		cv.put("qualitytype", qualityLevel);
		cv.put("extname", extName);
		cv.put("duration", duration);
		cv.put("filesize", fileSize);
		cv.put("musicname", StringUtils.filter(musicName));
		if (!TextUtils.isEmpty(fileName))
			cv.put("filepath", fileName);
		return cv;
	}

	// 返回url
	private static ContentValues buildDownloadUrlValues(String FILE_DOWNLOADURL, String extName, String musicname) {
		// File row for a class-6 download, with the URL also used as fileuserkey. The quality type
		// is QUALITY_LOW's type for an m4a extension and QUALITY_STANDARD's type otherwise.
		ContentValues cv = new ContentValues();
		cv.put("downloadurl", FILE_DOWNLOADURL);
		cv.put("fileuserkey", FILE_DOWNLOADURL);
		cv.put("musicname", musicname);
		cv.put("extname", extName);
		if (extName != null && extName.contains("m4a"))
			cv.put("qualitytype", QualityLevel.QUALITY_LOW.getType());
		// 区分高低品质
		else
			cv.put("qualitytype", QualityLevel.QUALITY_STANDARD.getType());
		return cv;
	}

	// 下载保存完成
	private static ContentValues buildTempDownloadValues(String musicHash, String filehash, int qualitytype,
			long fileid, long size, String tempPath) {
		// Download state values for a finished download: state 1, with both file size and
		// downloaded size set to size, plus the temporary path.
		ContentValues cv = new ContentValues();
		cv.put("musichash", musicHash);
		cv.put("filehash", filehash);
		cv.put("filekey", musicHash + "-" + qualitytype);
		// 设置文件id
		cv.put("fileid", fileid);
		// 修改文件下载状态为完成下载
		cv.put("downloadstate", 1);
		cv.put("temppath", tempPath);
		cv.put("filesize", size);
		cv.put("downloadsize", size);
		return cv;
	}

	// 返回downloadfile
	private static ContentValues buildDownloadStateValues(String musicHash, String filehash, int qualitytype,
			long fileid, boolean complete, long downSize) {
		// Values for a file_downloading row. The file key is the music hash plus the quality, so
		// ("ab12", 2) gives "ab12-2". downSize fills both the downloaded size and the file size,
		// and downloadstate is 1 when complete and 0 otherwise.
		ContentValues cv = new ContentValues();
		cv.put("musichash", musicHash);
		cv.put("filehash", filehash);
		cv.put("filekey", musicHash + "-" + qualitytype);
		// 设置文件id
		cv.put("fileid", fileid);
		cv.put("downloadsize", downSize);
		cv.put("filesize", downSize);
		if (complete) {
			// 修改文件下载状态为完成下载
			cv.put("downloadstate", 1);
		} else {
			// 修改文件下载状态为未完成下载
			cv.put("downloadstate", 0);
		}
		return cv;
	}

	// 返回downloadtask
	private static ContentValues buildDownloadTaskValues(String musichash, String filehash, int qualitytype,
			long fileid, long songid, boolean complete) {
		// Values for a download task row. Its downloadstate is 3 when complete and 5 otherwise, a
		// different scale from the 1 and 0 of file_downloading. downloadmode 1 and filetype 0 are
		// fixed, and addtime is set to now.
		ContentValues cv = new ContentValues();
		if (complete) {
			cv.put("downloadstate", 3);
		} else {
			cv.put("downloadstate", 5);
		}
		cv.put("downloadkey", musichash + "-" + qualitytype);
		cv.put("downloadmode", 1);
		cv.put("quality", qualitytype);
		// 设置文件id
		cv.put("fileid", fileid);
		cv.put("songid", songid);
		cv.put("addtime", System.currentTimeMillis());
		cv.put("filetype", 0);
		return cv;
	}

	// 返回filekey
	private static ContentValues buildFileKeyValues(String musicHash, int qualitytype, long fileid, boolean complete) {
		// file_downloading values keyed by a given string instead of hash plus quality, used for
		// class-6 records whose key is a URL. The state is 1 or 0, as in buildDownloadStateValues.
		ContentValues cv = new ContentValues();
		cv.put("filekey", musicHash);
		cv.put("fileid", fileid);
		if (complete)
			cv.put("downloadstate", 1);
		else
			cv.put("downloadstate", 0);
		return cv;
	}

	// 返回downloadkey
	private static ContentValues buildDownloadKeyValues(String downloadKey, int qualitytype, long fileid, long songid,
			boolean complete) {
		// Download task values keyed by a given string. They use the same states 3 and 5 and the
		// fixed mode 1 as buildDownloadTaskValues, but set no addtime or file type.
		ContentValues cv = new ContentValues();
		if (complete) {
			cv.put("downloadstate", 3);
		} else {
			cv.put("downloadstate", 5);
		}
		cv.put("downloadkey", downloadKey);
		cv.put("downloadmode", 1);
		cv.put("quality", qualitytype);
		// 设置文件id
		cv.put("fileid", fileid);
		cv.put("songid", songid);
		return cv;
	}

	// 返回songfile
	private static ContentValues buildSongFileValues(long songid, long fileid, long addedtime) {
		// Local music link between a v7 song and a file row, with the time it was added.
		ContentValues cv = new ContentValues();
		cv.put("songid", songid);
		cv.put("fileid", fileid);
		cv.put("addedtime", addedtime);
		return cv;
	}

	/**
	 * Holder values whose type and name both come from the FileHolderType constant.
	 */
	private static ContentValues buildFromEntity(long fileId, FileHolderType item) {
		return buildHolderValues(fileId, item.getType(), item.getName());
	}

	// 返回holder
	private static ContentValues buildHolderValues(long fileid, int holdertype, String holdername) {
		// A file_holder row attaches a file to one holder. A file can get several; for example, a
		// local file from restoreSongTable can also get a download holder in restoreDownloadTable.
		ContentValues cv = new ContentValues();
		cv.put("fileid", fileid);
		cv.put("holdername", holdername);
		cv.put("holdertype", holdertype);
		return cv;
	}




	private static class NamedFlag {
		String name;
		boolean flag;
	}

	/**
	 * Updates rows in the table chosen by the URI code. A numbered path puts "_id=<id>" before the
	 * caller's where clause with AND; for example, a playlistsong URI ending in 7 with where
	 * "status=1" becomes "_id=7 AND status=1". Some tables get a time column set to now unless the
	 * caller supplied one, which writes into the caller's ContentValues. Unknown codes throw
	 * IllegalArgumentException, and the result is the row count from the v7 database.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where,String[] whereArgs) {
		String table = "";
		String selection = "";
		// selection keeps the caller's where clause for table codes; the id codes replace it with
		// the combined form.
		selection = where;
		int uriMatch = uriMatcher.match(uri);
		// Even codes address a whole table, odd codes a single row by its _id.
		switch (uriMatch) {
		case 13:
			table = "localmusic";
			
			// Local music rows record their last change in lastmotifytime, in both the table and
			// the numbered form.
			if(!values.containsKey("lastmotifytime")){
				values.put("lastmotifytime", System.currentTimeMillis());
			}
			break;
		case 14: {
			table = "localmusic";
			
			if(!values.containsKey("lastmotifytime")){
				values.put("lastmotifytime", System.currentTimeMillis());
			}

			// parseId reads the last path segment. The '#' pattern matches only digits, so the
			// segment always parses here.
			long songId = ContentUris.parseId(uri);
			selection = "_id" + "=" + songId
					+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
		}
			break;
		// Recent play rows are updated without any timestamp.
		case 5:
			table = "recentplay";
			break;
		case 6: {
			table = "recentplay";

			long playId = ContentUris.parseId(uri);
			selection = "_id" + "=" + playId
					+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
		}
			break;
		case 1:
			table = "kugou_songs";
			
			// Songs and playlists get modified_date; playlist songs and playlist operations get
			// updatetime.
			if(!values.containsKey("modified_date")){
				values.put("modified_date", System.currentTimeMillis());
			}
			break;

		case 2: {
			table = "kugou_songs";
			
			if(!values.containsKey("modified_date")){
				values.put("modified_date", System.currentTimeMillis());
			}
			
			long songId = ContentUris.parseId(uri);
			selection = "_id" + "=" + songId
					+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
		}
			break;
		case 3:
			table = "kugou_playlists";
			
			if(!values.containsKey("modified_date")){
				values.put("modified_date", System.currentTimeMillis());
			}
			break;
		case 4: {
			table = "kugou_playlists";
			
			if(!values.containsKey("modified_date")){
				values.put("modified_date", System.currentTimeMillis());
			}
			
			long plId = ContentUris.parseId(uri);
			selection = "_id" + "=" + plId
					+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
		}
			break;
		case 7:
			table = "playlistsong";
			
			if(!values.containsKey("updatetime")){
				values.put("updatetime", System.currentTimeMillis());
			}
			
			break;
		case 8: {
			table = "playlistsong";
			
			if(!values.containsKey("updatetime")){
				values.put("updatetime", System.currentTimeMillis());
			}
			
			long plSongId = ContentUris.parseId(uri);
			selection = "_id" + "=" + plSongId
					+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
		}
			break;
		case 9:
			table = "listencache";
			break;
		case 10: {
			table = "listencache";

			long lcId = ContentUris.parseId(uri);
			selection = "_id" + "=" + lcId
					+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
		}
			break;
		case 11:
			table = "downloadtask";
			break;
		case 12: {
			table = "downloadtask";

			long dlId = ContentUris.parseId(uri);
			selection = "_id" + "=" + dlId
					+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
		}
			break;
			
		case 15:
			table = "kugou_playlist_operate";
			
			if(!values.containsKey("updatetime")){
				values.put("updatetime", System.currentTimeMillis());
			}
			
			break;
			
		case 16:{
			table = "kugou_playlist_operate";
			
			if(!values.containsKey("updatetime")){
				values.put("updatetime", System.currentTimeMillis());
			}
			
			long operateId = ContentUris.parseId(uri);
			selection = "_id" + "=" + operateId
					+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
		}
			break;
			

		// From this case on, no table gets an automatic timestamp; only the table name and the
		// optional id condition change.
		case 20:
			table = "kugou_channellists";
			
			break;
			
		case 21:{
			long chanelId = ContentUris.parseId(uri);
			selection = "_id" + "=" + chanelId
				+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "kugou_channellists";
		}
		
			break;
			
		case 24:{
			table = "kugou_lyr_offsets";
		}
			break;
			
		case 25:{
			long offsetId = ContentUris.parseId(uri);
			selection = "_id" + "=" + offsetId
				+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "kugou_lyr_offsets";
		}	
		break;
		
		case 32:{
			table = "localalbum";
		}
		break;
		
		case 33:{
			long albumId = ContentUris.parseId(uri);
			selection = "_id" + "=" + albumId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "localalbum";
		}
		break;
		
		case 34:{
			table = "toptenthousand";
		}
		break;
		
		case 35:{
			long toptenthId = ContentUris.parseId(uri);
			selection = "_id" + "=" + toptenthId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "toptenthousand";
		}
		break;
		
		case 36:{
			table = "lyriclist";
		}
		break;
		
		case 37:{
			long lyricsId = ContentUris.parseId(uri);
			selection = "_id" + "=" + lyricsId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "lyriclist";
		}
		break;
		
		
		case 38:{
			table = "mvinfo";
		}
		break;
		
		case 39:{
			long mvinfoId = ContentUris.parseId(uri);
			selection = "_id" + "=" + mvinfoId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "mvinfo";
		}
		break;
		
		case 40:{
			table = "errormusic";
		}
		break;
		
		case 41:{
			long errormusicId = ContentUris.parseId(uri);
			selection = "_id" + "=" + errormusicId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "errormusic";
		}
		break;
		
		case 42:{
			table = "player_cd_ad";
		}
		break;
		
		case 43:{
			long cdadId = ContentUris.parseId(uri);
			selection = "_id" + "=" + cdadId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "player_cd_ad";
		}
		break;
		
		case 44:{
			table = "recentplaylist";
		}
		break;
		
		case 45:{
			long recentplayId = ContentUris.parseId(uri);
			selection = "_id" + "=" + recentplayId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "recentplaylist";
		}
		break;
		
		case 46:{
			table = "ugctask";
		}
		break;
		
		case 47:{
			long ugcTaskId = ContentUris.parseId(uri);
			selection = "_id" + "=" + ugcTaskId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "ugctask";
		}
		break;
		
		case 48:{
			table = "audioclimax";
		}
		break;
		
		case 49:{
			long climaxId = ContentUris.parseId(uri);
			selection = "_id" + "=" + climaxId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "audioclimax";
		}
		break;
		
		case 50:{
			table = "authorid";
		}
		break;
		
		case 51:{
			long authorId = ContentUris.parseId(uri);
			selection = "_id" + "=" + authorId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "authorid";
		}
		break;
		
		case 52:{
			table = "author_info";
		}
		break;
		
		case 53:{
			long autorinfoId = ContentUris.parseId(uri);
			selection = "_id" + "=" + autorinfoId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "author_info";
		}
		break;
		
		case 54:{
			table = "mv_recent";
		}
		break;
		
		case 55:{
			long mvRecentId = ContentUris.parseId(uri);
			selection = "_id" + "=" + mvRecentId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "mv_recent";
		}
		break;
		
		case 56:{
			table = "album_avatar";
		}
		break;
		
		case 57:{
			long albumavaterId = ContentUris.parseId(uri);
			selection = "_id" + "=" + albumavaterId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "album_avatar";
		}
		break;
		case 58:{
			table = "recent_play_statistics";
		}
		break;
		
		case 59:{
			long recentplaystatisticsId = ContentUris.parseId(uri);
			selection = "_id" + "=" + recentplaystatisticsId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "recent_play_statistics";
		}
		break;
		
		case 60:{
			table = "localmusic_fee_status";
		}
		break;
		
		case 61:{
			long localmusicfeestatusId = ContentUris.parseId(uri);
			selection = "_id" + "=" + localmusicfeestatusId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "localmusic_fee_status";
		}
		break;
		
		case 62:{
			table = "personal_fm_setting_song_after_896";
		}
		break;
		
		case 63:{
			long fmcacheId = ContentUris.parseId(uri);
			selection = "_id" + "=" + fmcacheId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "personal_fm_setting_song_after_896";
		}
		break;
		
		case 64:{
			table = "musiczone";
		}
		break;
		
		case 65:{
			long musiczoneId = ContentUris.parseId(uri);
			selection = "_id" + "=" + musiczoneId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "musiczone";
		}
		break;
		
		case 66:{
			table = "valid_local_recentplay";
		}
		break;
		
		case 67:{
			long recentplayvalidId = ContentUris.parseId(uri);
			selection = "_id" + "=" + recentplayvalidId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "valid_local_recentplay";
		}
		break;
		
		case 68:{
			table = "lyricscanstatus";
		}
		break;
		
		case 69:{
			long lyrsearchlogId = ContentUris.parseId(uri);
			selection = "_id" + "=" + lyrsearchlogId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "lyricscanstatus";
		}
		break;
		
		case 70:{
			table = "musiczone_recommend";
		}
		break;
		
		case 71:{
			long musiczonerecommendId = ContentUris.parseId(uri);
			selection = "_id" + "=" + musiczonerecommendId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "musiczone_recommend";
		}
		break;
		
		case 102:{
			table = "searchrecommend";
		}
		break;
		
		case 103:{
			long searchrecommendId = ContentUris.parseId(uri);
			selection = "_id" + "=" + searchrecommendId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "searchrecommend";
		}
		break;
		
		case 104:{
			table = "searchhistory";
		}
		break;
		
		case 105:{
			long searchhistorydataId = ContentUris.parseId(uri);
			selection = "_id" + "=" + searchhistorydataId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "searchhistory";
		}
		break;
		
		case 74:{
			table = "music_cloud";
		}
		break;
		
		case 75:{
			long musiccloudId = ContentUris.parseId(uri);
			selection = "_id" + "=" + musiccloudId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "music_cloud";
		}
		break;
		
		case 76:{
			table = "fxavailablesongs";
		}
		break;
		
		case 77:{
			long fxavailablesongsId = ContentUris.parseId(uri);
			selection = "_id" + "=" + fxavailablesongsId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "fxavailablesongs";
		}
		break;
		
		case 78:{
			table = "personalrecommend";
		}
		break;
		
		case 79:{
			long personalrecommendId = ContentUris.parseId(uri);
			selection = "_id" + "=" + personalrecommendId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "personalrecommend";
		}
		break;
		
		case 80:{
			table = "personalrecommendsong";
		}
		break;
		
		case 81:{
			long personalrecommendsongId = ContentUris.parseId(uri);
			selection = "_id" + "=" + personalrecommendsongId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "personalrecommendsong";
		}
		break;
		
		case 82:{
			table = "fee_listen_part";
		}
		break;
		
		case 83:{
			long feeListenPartId = ContentUris.parseId(uri);
			selection = "_id" + "=" + feeListenPartId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "fee_listen_part";
		}
		break;
		
		// The audiobook table's name comes from AudiobookListenTable instead of a literal,
		// matching its registration in the static block.
		case 84:{
			table = AudiobookListenTable.tableName;
		}
		break;
		
		case 85:{
			table = AudiobookListenTable.tableName;
			long audioBookListenId = ContentUris.parseId(uri);
			selection = "_id" + "=" + audioBookListenId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
		}
		break;
		
		
		case 86:{
			table = "intelligent_match";
		}
		break;
			
		case 87:{	
			long intelligentmatchId = ContentUris.parseId(uri);
			selection = "_id" + "=" + intelligentmatchId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "intelligent_match";
		}
		break;
				
		case 88:{
			table = "blue_ad";
		}
		break;
			
		case 89:{	
			long blueAdId = ContentUris.parseId(uri);
			selection = "_id" + "=" + blueAdId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "blue_ad";
		}
		break;
		
		case 90:{
			table = "localfolder";
		}
		break;
		
		case 91:{
			long folderId = ContentUris.parseId(uri);
			selection = "_id" + "=" + folderId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "localfolder";
		}
		break;

		case 92:{
			table = "program_follow_list";
		}
		break;
		
		case 93:{
			long followId = ContentUris.parseId(uri);
			selection = "_id" + "=" + followId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "program_follow_list";
		}
		break;
		
		case 94:{
			table = "short_video_history";
		}
		break;
		
		case 95:{
			long shortVideoHisId = ContentUris.parseId(uri);
			selection = "_id" + "=" + shortVideoHisId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "short_video_history";
		}
		break;
		
		case 96:{
			table = "cpm_dialog_history";
		}
		break;
		
		case 97:{
			long cpmDialogHisId = ContentUris.parseId(uri);
			selection = "_id" + "=" + cpmDialogHisId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "cpm_dialog_history";
		}
		break;
		
		case 98:{
			table = "program_recentplay";
		}
		break;
		
		case 99:{
			long programRecentplayId = ContentUris.parseId(uri);
			selection = "_id" + "=" + programRecentplayId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "program_recentplay";
		}
		break;
		
		case 100:{
			table = "program_chapter_info";
		}
		break;
		
		case 101:{
			long chapterInfoId = ContentUris.parseId(uri);
			selection = "_id" + "=" + chapterInfoId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "program_chapter_info";
		}
		break;
		case 72:{
			table = "searchh5dao";
		}
		break;
		case 73:{
			long id = ContentUris.parseId(uri);
			selection = "_id" + "=" + id
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "searchh5dao";
		}
		break;
		case 106:{
			table = "music_zone_cache";
		}
		break;
		case 107:{
			long id = ContentUris.parseId(uri);
			selection = "_id" + "=" + id
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "music_zone_cache";
		}
		break;	
		case 108:{
			table = "splash_show_log";
		}
		break;
		
		case 109:{
			long splashShowLogId = ContentUris.parseId(uri);
			selection = "_id" + "=" + splashShowLogId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "splash_show_log";
		}
		break;
		case 110:{
			table = "fee_cache_expiration";
		}
		break;
		
		case 111:{
			long feeListenPartId = ContentUris.parseId(uri);
			selection = "_id" + "=" + feeListenPartId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "fee_cache_expiration";
		}
		break;
		case 112:{
			table = "online_horn";
		}
		break;
		case 113:{
			long id = ContentUris.parseId(uri);
			selection = "_id" + "=" + id
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "online_horn";
		}
		break;
		case 114:{
			table = "download_font";
		}
		break;
		case 115:{
			long id = ContentUris.parseId(uri);
			selection = "_id" + "=" + id
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "download_font";
		}
		break;
		case 116:{
			table = "task_sys_info";
		}
		break;
		case 117:{
			long id = ContentUris.parseId(uri);
			selection = "_id" + "=" + id
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "task_sys_info";
		}
		break;
		case 118:{
			table = "program_localaudio";
		}
		break;
		
		case 119:{
			long programLocalaudioId = ContentUris.parseId(uri);
			selection = "_id" + "=" + programLocalaudioId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "program_localaudio";
		}
		break;
		case 120:{
			table = "program_info_list";
		}
		break;
		case 121:{
			long programInfoId = ContentUris.parseId(uri);
			selection = "_id" + "=" + programInfoId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "program_info_list";
		}
		break;
		case 122:{
			table = "singershare";
		}
		break;
		case 123:{
			long singerShareId = ContentUris.parseId(uri);
			selection = "_id" + "=" + singerShareId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "singershare";
		}
		break;
		case 124:{
			table = "collect_special_play";
		}
		break;
		case 125:{
			long collectspecialplayId = ContentUris.parseId(uri);
			selection = "_id" + "=" + collectspecialplayId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "collect_special_play";
		}
		break;
		case 126:{
			table = "program_fee_status";
		}
		break;
		case 127:{
			long programfeestatusId = ContentUris.parseId(uri);
			selection = "_id" + "=" + programfeestatusId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "program_fee_status";
		}
		break;
		case 128:{
			table = "shortvideored";
		}
		break;
		case 129:{
			long shortVideoTableId = ContentUris.parseId(uri);
			selection = "_id" + "=" + shortVideoTableId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "shortvideored";
		}
		break;
		case 130:{
			table = "localplaylist";
		}
		break;
		case 131:{
			long localplayListId = ContentUris.parseId(uri);
			selection = "_id" + "=" + localplayListId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "localplaylist";
		}
		break;
		case 132:{
			table = "localfileplaylist";
		}
		break;
		case 133:{
			long localfileplayListId = ContentUris.parseId(uri);
			selection = "_id" + "=" + localfileplayListId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "localfileplaylist";
		}
		break;
		case 134:{
			table = "video_rec_statis";
		}
		break;
		case 135:{
			long shortVideoTableId = ContentUris.parseId(uri);
			selection = "_id" + "=" + shortVideoTableId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "video_rec_statis";
		}
		break;
		case 136:{
			table = "zhuangji_ad_show_log";
		}
		break;
		case 137:{
			long zhuangjiaId = ContentUris.parseId(uri);
			selection = "_id" + "=" + zhuangjiaId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "zhuangji_ad_show_log";
		}
		break;
		case 138:{
			table = "zh_convert";
		}
		break;
		case 139:{
			long id = ContentUris.parseId(uri);
			selection = "_id" + "=" + id
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "zh_convert";
		}
		break;
		case 140:{
			table = "short_video_rec_statis";
		}
		break;
		case 141:{
			long shortVideoRecStatisId = ContentUris.parseId(uri);
			selection = "_id" + "=" + shortVideoRecStatisId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "short_video_rec_statis";
		}
		break;
		case 142:{
			table = "radio_music_recentplay";
		}
		break;
		case 143:{
			long radioMusicRecentplayId = ContentUris.parseId(uri);
			selection = "_id" + "=" + radioMusicRecentplayId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "radio_music_recentplay";
		}
		break;
		case 144:{
			table = "limit_time_task";
		}
		break;
		case 145:{
			long limitTimeTaskId = ContentUris.parseId(uri);
			selection = "_id" + "=" + limitTimeTaskId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "limit_time_task";
		}
		break;
		case 146:{
			table = "singer_info";
		}
		break;
		case 147:{
			long singerInfoId = ContentUris.parseId(uri);
			selection = "_id" + "=" + singerInfoId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "singer_info";
		}
		break;
		case 148:{
			table = "follow_task_singer";
		}
		break;
		case 149:{
			long followTaskSingerId = ContentUris.parseId(uri);
			selection = "_id" + "=" + followTaskSingerId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "follow_task_singer";
		}
		break;
		case 150:{
			table = "program_rec_statis";
		}
		break;
		case 151:{
			long programRecStatisId = ContentUris.parseId(uri);
			selection = "_id" + "=" + programRecStatisId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "program_rec_statis";
		}
		break;
		case 152:{
			table = "lyricscore";
		}
		break;
		case 153:{
			long lyricsCoreId = ContentUris.parseId(uri);
			selection = "_id" + "=" + lyricsCoreId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "lyricscore";
		}
		break;
		case 154:{
			table = "ai_read_record";
		}
		break;
		case 155:{
			long aiReadId = ContentUris.parseId(uri);
			selection = "_id" + "=" + aiReadId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "ai_read_record";
		}
		break;
		case 156:{
			table = "svccplayrate";
		}
		break;
		case 157:{
			long svccplayId = ContentUris.parseId(uri);
			selection = "_id" + "=" + svccplayId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "svccplayrate";
		}
		break;
		case 158:{
			table = "link_identify_paste_record";
		}
		break;
		case 159:{
			long id = ContentUris.parseId(uri);
			selection = "_id" + "=" + id
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "link_identify_paste_record";
		}
		break;
		case 160:{
			table = "program_tags_info";
		}
		break;
		
		case 161:{
			long programInfoId = ContentUris.parseId(uri);
			selection = "_id" + "=" + programInfoId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "program_tags_info";
		}
		break;
		
		case 22:{
			table = "kugou_full_screen_avatar";
		}
		break;
		
		case 23:{
			long programInfoId = ContentUris.parseId(uri);
			selection = "_id" + "=" + programInfoId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "kugou_full_screen_avatar";
		}
		break;
		
		case 26:{
			table = "kugou_mv_download";
		}
		break;
		
		case 27:{
			long programInfoId = ContentUris.parseId(uri);
			selection = "_id" + "=" + programInfoId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "kugou_mv_download";
		}
		break;
		
		case 30:{
			table = "music_hunter_record";
		}
		break;
		
		case 31:{
			long programInfoId = ContentUris.parseId(uri);
			selection = "_id" + "=" + programInfoId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "music_hunter_record";
		}
		break;
		// Codes 28 and 29, which only query handles, also end up here.
		default:
			throw new IllegalArgumentException("Unknown Uri: " + uri);
		}
		// whereArgs pass through unchanged. The id is written into the clause literally and adds
		// no placeholder, so the caller's arguments still line up with its own clause.
		return dbHelper.getWritableDatabase().update(table, values, selection,
				whereArgs);

	}

  


    /**
     * Runs raw SQL on the writable v7 database. Exceptions reach the caller, unlike in
     * queryReadable.
     */
    @Override // com.zaltatro.common.database.BaseDataProvider
    public Cursor queryWritable(String str, String[] strArr) {
        return this.dbHelper.getWritableDatabase().rawQuery(str, strArr);
    }

    @Override // com.zaltatro.common.database.BaseDataProvider
    public DatabaseHelperWrapper getDatabaseHelper() {
        return this.dbHelper;
    }

    /**
     * Runs raw SQL on the readable database and returns null instead of throwing when the query
     * fails, so callers must check for null.
     */
    @Override // com.zaltatro.common.database.BaseDataProvider
    public Cursor queryReadable(String str, String[] strArr) {
        DatabaseWrapper readableDatabase = this.dbHelper.getReadableDatabase();
        Cursor cursor;
        try {
            cursor = readableDatabase.rawQuery(str, strArr);
        } catch (Exception e) {
            DebugLog.logException(e);
            cursor = null;
        }
        return cursor;
    }

    /**
     * Worker that computes hash values for a shared list of file paths;
     * several instances may run in parallel and take paths one by one.
     */
    private static class HashCalcTask implements Runnable {
        /**
         * State shared by all tasks: the path list, the index of the next path, the total hashing
         * time and the counter that numbers tasks. lock guards every read and write of nextIndex,
         * totalHashTime and threadCounter.
         */
        private static List<String> filePaths;
        private static int nextIndex;
        private static long totalHashTime;
        private static int threadCounter = 0;
        private static Object lock = new Object();
        /**
         * Number this task takes when it starts, used in its log lines.
         */
        private int threadNumber = 0;

        /**
         * Must be called before any task runs. A null list is refused here at once instead of
         * failing later inside a worker.
         */
        public static void setFilePaths(List<String> list) {
            if (list == null) {
                throw new IllegalStateException("PreCalcHashValueRunnable got null filePathList");
            }
            filePaths = list;
        }

        public static HashCalcTask create() {
            return new HashCalcTask();
        }

        /**
         * Hands out the next path under lock, so no two workers ever get the same index; returns
         * null once every path has been handed out. Example: with 3 paths and nextIndex at 2, one
         * caller gets the third path and every later call gets null.
         */
        private String nextFilePath() {
            if (filePaths == null) {
                throw new IllegalStateException("PreCalcHashValueRunnable initialize not called");
            }
            String str = null;
            synchronized (lock) {
                if (nextIndex < filePaths.size()) {
                    str = filePaths.get(nextIndex);
                    if (DebugLog.DEBUG) {
                        DebugLog.logDebug("BLUE-dbup", "PreCalcHashValueRunnable got job " + str + ", index is " + nextIndex);
                    }
                    nextIndex++;
                }
            }
            return str;
        }

        /**
         * Adds one file's hashing time to the shared total under lock.
         */
        private void addHashTime(long j) {
            synchronized (lock) {
                totalHashTime += j;
            }
        }

        /**
         * Takes paths until nextFilePath returns null. Each existing file gets a hash read from
         * the file when FileUtils2 supports it, and an MD5 otherwise. A non-empty hash is cached
         * with flag false, so tryInsertSong still writes it to the database.
         */
        @Override
        public void run() {
            // Numbers are taken under lock, so tasks that start at the same time get distinct
            // numbers.
            synchronized (lock) {
                this.threadNumber = threadCounter;
                threadCounter++;
            }
            if (DebugLog.DEBUG) {
                DebugLog.logDebug("BLUE-dbup", "PreCalcHashValueRunnable#" + this.threadNumber + " running");
            }
            while (true) {
                String nextFilePath = nextFilePath();
                if (TextUtils.isEmpty(nextFilePath)) {
                    if (DebugLog.DEBUG) {
                        DebugLog.logDebug("BLUE-dbup", "PreCalcHashValueRunnable no more work");
                    }
                    if (DebugLog.DEBUG) {
                        DebugLog.logDebug("BLUE-dbup", "PreCalcHashValueRunnable end");
                        return;
                    }
                    return;
                }
                File localFile = new LocalFile(nextFilePath);
                if (localFile.exists()) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // A hash stored in the file is tried first; an empty result falls back to an
                    // MD5 of the whole file, the same order tryInsertSong uses.
                    String hash = FileUtils2.supportsHashRead(nextFilePath) ? FileUtils2.readHash(nextFilePath) : null;
                    if (TextUtils.isEmpty(hash)) {
                        hash = Md5Utils.getFileMd5(localFile.getPath());
                    }
                    // Time is summed across tasks in totalHashTime, separately from hashCalcTime.
                    addHashTime(System.currentTimeMillis() - currentTimeMillis);
                    if (!TextUtils.isEmpty(hash)) {
                        synchronized (lock) {
                            DatabaseProvider.putHashCache(nextFilePath, hash, false);
                        }
                    }
                    if (DebugLog.DEBUG) {
                        DebugLog.logDebug("BLUE-dbup", "PreCalcHashValueRunnable done" + nextFilePath);
                    }
                } else if (DebugLog.DEBUG) {
                    DebugLog.logWarning("BLUE-dbup", "PreCalcHashValueRunnable file not exist");
                }
            }
        }
    }

    /**
     * Runs both migrations before anything else. upgradeV6ToV7 is forced with true, so it goes
     * ahead whenever a v6 file exists, even if a v7 file is already there.
     */
    @Override // com.zaltatro.common.database.BaseDataProvider
    public void init() {
        super.init();
        migrate();
        upgradeV6ToV7(true);
    }

    private static class EntryInfo {
        boolean flag;
        String text;
    }

	// The query, insert, delete and getType side of the provider, with its URI registrations and the older-database migration.

    private static class Entry {
        String value;
        boolean flag;
    }

    static {
        // Registers each path with its code: the bare table path gets one number and "<table>/#"
        // the next, so query, insert, update and delete can tell the two forms apart.
        uriMatcher.addURI(TableNames.authority, "kugou_songs", 1);
        uriMatcher.addURI(TableNames.authority, "kugou_songs/#", 2);
        uriMatcher.addURI(PlaylistTable.authority, "kugou_playlists", 3);
        uriMatcher.addURI(PlaylistTable.authority, "kugou_playlists/#", 4);
        uriMatcher.addURI(RecentPlayTable.authority, "recentplay", 5);
        uriMatcher.addURI(RecentPlayTable.authority, "recentplay/#", 6);
        uriMatcher.addURI(LocalMusicTable.authority, "localmusic", 13);
        uriMatcher.addURI(LocalMusicTable.authority, "localmusic/#", 14);
        uriMatcher.addURI(PlaylistSongTable.authority, "playlistsong", 7);
        uriMatcher.addURI(PlaylistSongTable.authority, "playlistsong/#", 8);
        uriMatcher.addURI(PlaylistOperateTable.authority, "kugou_playlist_operate", 15);
        uriMatcher.addURI(PlaylistOperateTable.authority, "kugou_playlist_operate/#", 16);
        uriMatcher.addURI(ListenCacheTable.authority, "listencache", 9);
        uriMatcher.addURI(ListenCacheTable.authority, "listencache/#", 10);
        uriMatcher.addURI(DownloadTaskTable.authority, "downloadtask", 11);
        uriMatcher.addURI(DownloadTaskTable.authority, "downloadtask/#", 12);
        uriMatcher.addURI(MvInfoTable.authority, "mvinfo", 38);
        uriMatcher.addURI(MvInfoTable.authority, "mvinfo/#", 39);
        uriMatcher.addURI(ErrorMusicTable.authority, "errormusic", 40);
        uriMatcher.addURI(MvInfoTable.authority, "errormusic/#", 41);
        uriMatcher.addURI(ProviderContract.contentAuthority, "channellists", 20);
        uriMatcher.addURI(ProviderContract.contentAuthority, "channellists/#", 21);
        uriMatcher.addURI(ProviderContract.contentAuthority, "full_screen_avatar", 22);
        uriMatcher.addURI(ProviderContract.contentAuthority, "full_screen_avatar/#", 23);
        uriMatcher.addURI(ProviderContract.contentAuthority, "lyroffsets", 24);
        uriMatcher.addURI(ProviderContract.contentAuthority, "lyroffsets/#", 25);
        uriMatcher.addURI(ProviderContract.contentAuthority, "mv_downloads", 26);
        uriMatcher.addURI(ProviderContract.contentAuthority, "mv_downloads/#", 27);
        // The "open" and "end" paths (codes 28 and 29) stand for transaction control, which only
        // query acts on.
        uriMatcher.addURI(ProviderContract.contentAuthority, "open", 28);
        uriMatcher.addURI(ProviderContract.contentAuthority, "end", 29);
        uriMatcher.addURI(MusicHunterTable.authority, "music_hunter_record", 30);
        uriMatcher.addURI(MusicHunterTable.authority, "music_hunter_record/#", 31);
        uriMatcher.addURI(LocalAlbumTable.authority, "localalbum", 32);
        uriMatcher.addURI(LocalAlbumTable.authority, "localalbum/#", 33);
        uriMatcher.addURI(TopTenThousandTable.authority, "toptenthousand", 34);
        uriMatcher.addURI(TopTenThousandTable.authority, "toptenthousand/#", 35);
        uriMatcher.addURI(LyricListTable.authority, "lyriclist", 36);
        uriMatcher.addURI(LyricListTable.authority, "lyriclist/#", 37);
        uriMatcher.addURI(PlayerCdAdTable.authority, "player_cd_ad", 42);
        uriMatcher.addURI(PlayerCdAdTable.authority, "player_cd_ad/#", 43);
        uriMatcher.addURI(UgcTaskTable.authority, "ugctask", 46);
        uriMatcher.addURI(UgcTaskTable.authority, "ugctask/#", 47);
        uriMatcher.addURI(RecentPlaylistTable.authority, "recentplaylist", 44);
        uriMatcher.addURI(RecentPlaylistTable.authority, "recentplaylist/#", 45);
        uriMatcher.addURI(AudioClimaxTable.authority, "audioclimax", 48);
        uriMatcher.addURI(AudioClimaxTable.authority, "audioclimax/#", 49);
        uriMatcher.addURI(AuthorIdContract.authority, "authorid", 50);
        uriMatcher.addURI(AuthorIdContract.authority, "authorid/#", 51);
        uriMatcher.addURI(AuthorInfoContract.authority, "author_info", 52);
        uriMatcher.addURI(AuthorInfoContract.authority, "author_info/#", 53);
        uriMatcher.addURI(AlbumAvatarTable.authority, "album_avatar", 56);
        uriMatcher.addURI(AlbumAvatarTable.authority, "album_avatar/#", 57);
        uriMatcher.addURI(MvRecentTable.authority, "mv_recent", 54);
        uriMatcher.addURI(MvRecentTable.authority, "mv_recent/#", 55);
        uriMatcher.addURI(RecentPlayStatisticsTable.authority, "recent_play_statistics", 58);
        uriMatcher.addURI(RecentPlayStatisticsTable.authority, "recent_play_statistics/#", 59);
        uriMatcher.addURI(LocalMusicFeeStatusTable.authority, "localmusic_fee_status", 60);
        uriMatcher.addURI(LocalMusicFeeStatusTable.authority, "localmusic_fee_status/#", 61);
        uriMatcher.addURI(PersonalFmSettingSongTable.authority, "personal_fm_setting_song_after_896", 62);
        uriMatcher.addURI(PersonalFmSettingSongTable.authority, "personal_fm_setting_song_after_896/#", 63);
        uriMatcher.addURI(MusicZoneTable.authority, "musiczone", 64);
        uriMatcher.addURI(MusicZoneTable.authority, "musiczone/#", 65);
        uriMatcher.addURI(ValidLocalRecentPlayTable.authority, "valid_local_recentplay", 66);
        uriMatcher.addURI(ValidLocalRecentPlayTable.authority, "valid_local_recentplay/#", 67);
        uriMatcher.addURI(LyricScanStatusTable.authority, "lyricscanstatus", 68);
        uriMatcher.addURI(LyricScanStatusTable.authority, "lyricscanstatus/#", 69);
        uriMatcher.addURI(MusicZoneRecommendTable.authority, "musiczone_recommend", 70);
        uriMatcher.addURI(MusicZoneRecommendTable.authority, "musiczone_recommend/#", 71);
        uriMatcher.addURI(SearchH5Table.authority, "searchh5dao", 72);
        uriMatcher.addURI(SearchH5Table.authority, "searchh5dao/#", 73);
        uriMatcher.addURI(MusicCloudTable.authority, "music_cloud", 74);
        uriMatcher.addURI(MusicCloudTable.authority, "music_cloud/#", 75);
        uriMatcher.addURI(FxAvailableSongsTable.authority, "fxavailablesongs", 76);
        uriMatcher.addURI(FxAvailableSongsTable.authority, "fxavailablesongs/#", 77);
        uriMatcher.addURI(PersonalRecommendTable.authority, "personalrecommend", 78);
        uriMatcher.addURI(PersonalRecommendTable.authority, "personalrecommend/#", 79);
        uriMatcher.addURI(PersonalRecommendSongTable.authority, "personalrecommendsong", 80);
        uriMatcher.addURI(PersonalRecommendSongTable.authority, "personalrecommendsong/#", 81);
        // AudiobookListenTable supplies both the path and the table name, so this pair changes
        // together with that contract.
        uriMatcher.addURI(AudiobookListenTable.authority, AudiobookListenTable.tableName, 84);
        uriMatcher.addURI(AudiobookListenTable.authority, AudiobookListenTable.tableName + "/#", 85);
        uriMatcher.addURI(FeeListenPartTable.authority, "fee_listen_part", 82);
        uriMatcher.addURI(FeeListenPartTable.authority, "fee_listen_part/#", 83);
        uriMatcher.addURI(IntelligentMatchTable.authority, "intelligent_match", 86);
        uriMatcher.addURI(IntelligentMatchTable.authority, "intelligent_match/#", 87);
        uriMatcher.addURI(BlueAdTable.authority, "blue_ad", 88);
        uriMatcher.addURI(BlueAdTable.authority, "blue_ad/#", 89);
        uriMatcher.addURI(LocalFolderTable.authority, "localfolder", 90);
        uriMatcher.addURI(LocalFolderTable.authority, "localfolder/#", 91);
        uriMatcher.addURI(ProgramFollowTable.authority, "program_follow_list", 92);
        uriMatcher.addURI(ProgramFollowTable.authority, "program_follow_list/#", 93);
        uriMatcher.addURI(ShortVideoHistoryTable.authority, "short_video_history", 94);
        uriMatcher.addURI(ShortVideoHistoryTable.authority, "short_video_history/#", 95);
        uriMatcher.addURI(CpmDialogHistoryTable.authority, "cpm_dialog_history", 96);
        uriMatcher.addURI(CpmDialogHistoryTable.authority, "cpm_dialog_history/#", 97);
        uriMatcher.addURI(ProgramRecentPlayTable.authority, "program_recentplay", 98);
        uriMatcher.addURI(ProgramRecentPlayTable.authority, "program_recentplay/#", 99);
        uriMatcher.addURI(ProgramChapterInfoTable.authority, "program_chapter_info", 100);
        uriMatcher.addURI(ProgramChapterInfoTable.authority, "program_chapter_info/#", 101);
        uriMatcher.addURI(TaskMetricsTable.authority, "task_sys_info", 116);
        uriMatcher.addURI(TaskMetricsTable.authority, "task_sys_info/#", 117);
        uriMatcher.addURI(SearchRecommendTable.authority, "searchrecommend", 102);
        uriMatcher.addURI(SearchRecommendTable.authority, "searchrecommend/#", 103);
        uriMatcher.addURI(SearchHistoryTable.authority, "searchhistory", 104);
        uriMatcher.addURI(SearchHistoryTable.authority, "searchhistory/#", 105);
        uriMatcher.addURI(MusicZoneCacheTable.authority, "music_zone_cache", 106);
        uriMatcher.addURI(MusicZoneCacheTable.authority, "music_zone_cache/#", 107);
        uriMatcher.addURI(SplashShowLogTable.authority, "splash_show_log", 108);
        uriMatcher.addURI(SplashShowLogTable.authority, "splash_show_log/#", 109);
        uriMatcher.addURI(FeeCacheExpirationColumns.authority, "fee_cache_expiration", 110);
        uriMatcher.addURI(FeeCacheExpirationColumns.authority, "fee_cache_expiration/#", 111);
        uriMatcher.addURI(OnlineHornTable.authority, "online_horn", 112);
        uriMatcher.addURI(OnlineHornTable.authority, "online_horn/#", 113);
        uriMatcher.addURI(DownloadFontTable.authority, "download_font", 114);
        uriMatcher.addURI(DownloadFontTable.authority, "download_font/#", 115);
        uriMatcher.addURI(LocalAudioProgramTable.authority, "program_localaudio", 118);
        uriMatcher.addURI(LocalAudioProgramTable.authority, "program_localaudio/#", 119);
        uriMatcher.addURI(ProgramInfoTable.authority, "program_info_list", 120);
        uriMatcher.addURI(ProgramInfoTable.authority, "program_info_list/#", 121);
        uriMatcher.addURI(SingerShareTable.authority, "singershare", 122);
        uriMatcher.addURI(SingerShareTable.authority, "singershare/#", 123);
        uriMatcher.addURI(CollectSpecialPlayTable.authority, "collect_special_play", 124);
        uriMatcher.addURI(CollectSpecialPlayTable.authority, "collect_special_play/#", 125);
        uriMatcher.addURI(ProgramFeeStatusTable.authority, "program_fee_status", 126);
        uriMatcher.addURI(ProgramFeeStatusTable.authority, "program_fee_status/#", 127);
        uriMatcher.addURI(ShortVideoRedTable.authority, "shortvideored", 128);
        uriMatcher.addURI(ShortVideoRedTable.authority, "shortvideored/#", 129);
        uriMatcher.addURI(LocalPlaylistTable.authority, "localplaylist", 130);
        uriMatcher.addURI(LocalPlaylistTable.authority, "localplaylist/#", 131);
        uriMatcher.addURI(LocalFilePlaylistTable.authority, "localfileplaylist", 132);
        uriMatcher.addURI(LocalFilePlaylistTable.authority, "localfileplaylist/#", 133);
        uriMatcher.addURI(VideoRecStatisContract.authority, "video_rec_statis", 134);
        uriMatcher.addURI(VideoRecStatisContract.authority, "video_rec_statis/#", 135);
        uriMatcher.addURI(AdShowLogTable.authority, "zhuangji_ad_show_log", 136);
        uriMatcher.addURI(AdShowLogTable.authority, "zhuangji_ad_show_log/#", 137);
        uriMatcher.addURI(ZhConvertContract.authority, "zh_convert", 138);
        uriMatcher.addURI(ZhConvertContract.authority, "zh_convert/#", 139);
        uriMatcher.addURI(ShortVideoRecStatisTable.authority, "short_video_rec_statis", 140);
        uriMatcher.addURI(RadioRecentPlayTable.authority, "radio_music_recentplay", 142);
        uriMatcher.addURI(RadioRecentPlayTable.authority, "radio_music_recentplay/#", 143);
        uriMatcher.addURI(LimitTimeTaskColumns.authority, "limit_time_task", 144);
        uriMatcher.addURI(LimitTimeTaskColumns.authority, "limit_time_task/#", 145);
        uriMatcher.addURI(SingerInfoTable.authority, "singer_info", 146);
        uriMatcher.addURI(SingerInfoTable.authority, "singer_info/#", 147);
        uriMatcher.addURI(FollowTaskSingerTable.authority, "follow_task_singer", 148);
        uriMatcher.addURI(FollowTaskSingerTable.authority, "follow_task_singer/#", 149);
        uriMatcher.addURI(ProgramRecStatisTable.authority, "program_rec_statis", 150);
        uriMatcher.addURI(ProgramRecStatisTable.authority, "program_rec_statis/#", 151);
        uriMatcher.addURI(LyricScoreTable.authority, "lyricscore", 152);
        uriMatcher.addURI(LyricScoreTable.authority, "lyricscore/#", 153);
        uriMatcher.addURI(AIReadRecordTable.authority, "ai_read_record", 154);
        uriMatcher.addURI(AIReadRecordTable.authority, "ai_read_record/#", 155);
        uriMatcher.addURI(PlayRateContract.authority, "svccplayrate", 156);
        uriMatcher.addURI(PlayRateContract.authority, "svccplayrate/#", 157);
        uriMatcher.addURI(PlayerStateCallback.authority, "link_identify_paste_record", 158);
        uriMatcher.addURI(PlayerStateCallback.authority, "link_identify_paste_record/#", 159);
        uriMatcher.addURI(ProgramTagsTable.authority, "program_tags_info", 160);
        uriMatcher.addURI(ProgramTagsTable.authority, "program_tags_info/#", 161);
        // The migration caches start empty once per process. nameSet is a plain HashSet because
        // only the static migration methods touch it; entries is concurrent because HashCalcTask
        // workers write to it.
        nameSet = new HashSet<>();
        entries = new ConcurrentHashMap<>();
        hashCalcTime = 0L;
    }

    /**
     * Runs migrate and upgradeV6ToV7(false) first, catching anything they throw, then opens the v7
     * database through its helper and hands it to DatabaseInitializer. The migrations come first
     * because upgradeV6ToV7(false) skips whenever a v7 file already exists.
     */
    @Override
    public boolean onCreate(Context context) {
        if (DebugLog.enabled) {
            DebugLog.log("BLUE-dbup", "KugouSongsProvider onCreate");
        }

        if (DebugLog.enabled)
            DebugLog.log("xxxxczf", "KugouSongsProvider");
        this.context = context;
        boolean onCreate = false;
        try {
            migrate();
            upgradeV6ToV7(false);
        } catch (Exception e2) {
            DebugLog.error(e2);
        }

        // The helper and its writable database are kept in fields. The transaction codes of query
        // use this database object.
        this.dbHelper = DatabaseHelperV7.getHelper(context);
        this.database = this.dbHelper.getWritableDatabase();
        if (this.dbHelper != null) {
            onCreate = true;
        }
        DatabaseInitializer.getInstance().init(this.database, false);
        return onCreate;
    }


    // True when the v7 database is missing but one of the older databases exists.
    public static boolean needsDatabaseMigration() {
        File file = new LocalFile("/data/data/" + KGCommonApplication.getContext().getPackageName() + "/databases/kugou_music_phone_v7.db");
        File file2 = new LocalFile("/data/data/" + KGCommonApplication.getContext().getPackageName() + "/databases/kugou_music_phone_v6.db");
        File file3 = new LocalFile("/data/data/" + KGCommonApplication.getContext().getPackageName() + "/databases/ShoujiKugouMusic.db");
        File file4 = new LocalFile("/data/data/" + KGCommonApplication.getContext().getPackageName() + "/databases/kugou_music_phone.db");
        // True when the v7 file is missing and at least one older file exists. For example, a
        // device with only the v5 file and no v7 file gives true.
        return (!file.exists()) && (file2.exists() || file4.exists() || file3.exists());
    }



    private DatabaseHelperV7 writableDb;

    /**
     * Reads every row of a download cursor into DownloadFile objects and always closes the cursor.
     * A null cursor or any read error gives an empty list, so callers can iterate the result
     * without a null check.
     */
    private static List<DownloadFile> readDownloadFiles(Cursor cur) {
        List<DownloadFile> DownLoadFileList = null;

        try {
            if (cur != null) {
                DownLoadFileList = new ArrayList<DownloadFile>(cur.getCount());
                cur.moveToFirst();
                while (!cur.isAfterLast()) {

                    DownloadFile file = new DownloadFile();
                    // Every column is looked up by name with getColumnIndexOrThrow. A cursor
                    // lacking any of these sixteen columns fails on its first row and yields an
                    // empty list.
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
            if (cur != null) {
                cur.close();
            }
        }
        if (DownLoadFileList == null) {
            DownLoadFileList = new ArrayList<>(0);
        }
        return DownLoadFileList;
    }


    /**
     * Deletes every row of a table with a plain SQL delete. hasAddDb adds the "newdb." prefix so
     * the attached database is cleared instead of the main one; for example, ("t", true) runs
     * "delete from newdb.t".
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
        // Carries a v4 or v5 database file into the v6 file. It does nothing once a v6 file
        // exists, or when neither older file exists, and the v5 file is used when both are
        // present. In either case the v6 tables are emptied through the v6 helper, the older file
        // is opened raw with the v6 file attached as newdb, and the listed tables are copied
        // column by column in one transaction. Exceptions are logged and swallowed.
        DatabaseHelperV6 dbHelper = null;
        DatabaseWrapper database = null;

        try {
            // The helper is created before the early returns, but no database is opened until a
            // migration is needed.
            dbHelper = new DatabaseHelperV6(KGCommonApplication.getContext());
            final String dbV4 = "/data/data/" + KGCommonApplication.getContext().getPackageName() + "/databases/" + "ShoujiKugouMusic.db";
            final String dbV5 = "/data/data/" + KGCommonApplication.getContext().getPackageName() + "/databases/" + "kugou_music_phone.db";
            final String packageName = KGCommonApplication.getContext().getPackageName();
            File v6 =   new LocalFile("/data/data/" + packageName + "/databases/kugou_music_phone_v6.db");
            // An existing v6 file ends this method, so it never overwrites v6 data.
            if(v6.exists())
            {
                return ;
            }
            File v4file = new LocalFile(dbV4);
            File file = new LocalFile(dbV5);
            if(!file.exists())
            {
                // Without a v5 file, only a v4 file leads to a migration.
                if (!v4file.exists()) {
                    return;
                }
                if(DebugLog.isDebug){
                    DebugLog.debug("databaseV7", "4 to 6");
                }
                // The v4 file is opened and closed through its own helper before the raw open
                // below.
                DatabaseHelperV4 v4helper = new DatabaseHelperV4(KGCommonApplication.getContext());
                DatabaseWrapper olddatabase = v4helper.getWritableDatabase();
                olddatabase.close();
                // The v6 database is opened through its helper, emptied table by table and closed
                // again before it is attached, so the copies below start from empty tables.
                DatabaseWrapper v6database = dbHelper.getWritableDatabase();
                v6database.delete("kugou_songs", null, null);
                v6database.delete("kugou_playlists", null, null);
                v6database.delete("kugou_channellists", null, null);
                v6database.delete("kugou_play_record", null, null);
                v6database.delete("kugou_playlist_songs", null, null);
                v6database.delete("kugou_lyr_offsets", null, null);
                v6database.delete("kugou_download", null, null);
                v6database.delete("kugou_mv_download", null, null);
                v6database.close();
                database = DatabaseWrapper.openDatabase(v4file.getPath(), null, 3, SqlMonitor.getDefault());
                // 重新创建标准的balabala表
                dbHelper.onDbCreate(database);
                // Attached as newdb, the v6 file receives the copies, while unqualified names read
                // from the v4 file.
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

                // Columns read from the v4 songs table and written to the same names in v6.
                // copyTableToNewDb uses one list for both sides, so every name must exist in both
                // tables.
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

                // All nine copies share one transaction, and setTransactionSuccessful is reached
                // only if each of them succeeds.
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
                // The v5 path repeats the v4 steps without the onDbCreate call and copies twelve
                // tables.
                DatabaseHelperV5 v5helper = new DatabaseHelperV5(KGCommonApplication.getContext());
                DatabaseWrapper newdatabase = v5helper.getWritableDatabase();
                newdatabase.close();
                DatabaseWrapper v6database = dbHelper.getWritableDatabase();
                v6database.delete("kugou_songs", null, null);
                v6database.delete("kugou_playlists", null, null);
                v6database.delete("kugou_channellists", null, null);
                v6database.delete("kugou_play_record", null, null);
                v6database.delete("kugou_playlist_songs", null, null);
                v6database.delete("kugou_lyr_offsets", null, null);
                v6database.delete("kugou_download", null, null);
                v6database.delete("kugou_mv_download", null, null);
                v6database.delete("kugou_playlist_operate", null, null);
                v6database.delete("kugou_alarms", null, null);
                v6database.delete("kugou_artist_follow", null, null);
                v6database.close();
                database = DatabaseWrapper.openDatabase(file.getPath(), null, 3, SqlMonitor.getDefault());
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

                // Compared with the v4 lists, the v5 lists add quality to the song and
                // playlist-song columns and mvBitrate to the video download columns; three more
                // tables are copied after them.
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

                // The twelve v5 copies share one transaction in the same way.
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
            if (DebugLog.isDebug)
                DebugLog.debug("数据库数据恢复异常----" + e.getMessage());
            DebugLog.logException(e);
        } finally {
            // database is set only once the older file has been opened raw, so an early return or
            // a failure before that point ends and closes nothing.
            if (database != null) {
                database.endTransaction();
                database.close();
                database = null;
            }
        }
    }



    /**
     * Returns the _id of the first v7 song whose TableNames.keyColumn() column equals the given
     * value, or -1 when none matches or the query fails.
     */
    private static long findNewSongId(String gumi, DatabaseWrapper database) {
        StringBuffer sqlBf = new StringBuffer();
        sqlBf.append("SELECT ").append("_id").append(" FROM ").append("newdb.").append("kugou_songs").append(" WHERE ").append(TableNames.keyColumn()).append("=?");
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sqlBf.toString(), new String[] { gumi });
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
     * Returns the fileid of the first file row with this path, or -1 when none matches or the
     * query fails.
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
     * Returns the song id linked to a file in newdb.localmusic, or -1 when no link exists or the
     * query fails.
     */
    private static long findSongIdByFileId(long fileid, DatabaseWrapper database) {
        StringBuffer sqlBf = new StringBuffer();
        sqlBf.append("SELECT ").append("songid").append(" FROM ").append("newdb.").append("localmusic").append(" WHERE ").append("fileid").append("=?");
        Cursor cursor = null;
        try {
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


	
    /**
     * Codes used by delete's switch. Each equals the number registered for a path in the static
     * block, and the switch, not the constant's name, decides which table a code maps to.
     */
    private static final int PLAYLISTS = 1;
    private static final int PLAYLISTSONG_ITEM = 2;
    private static final int USER_PLAYLISTS = 3;
    private static final int USER_PLAYLIST_ITEM = 4;
    private static final int MU_LISTSONGS = 5;
    private static final int MU_LISTSONG_ITEM = 6;
    private static final int SYSLISTS = 7;
    private static final int SYSLISTSONG_ITEM = 8;
    private static final int MV_INFOS = 9;
    private static final int MV_INFO_ITEM = 10;
    private static final int DOWNLOADTASK = 11;
    private static final int DOWNLOADTASK_ITEM = 12;
    private static final int LOCALMUSIC = 13;
    private static final int LOCALMUSIC_ITEM = 14;
    private static final int PLAYLIST_OPERATE_ITEM = 15;
    /**
     * MVADS is code 16, the numbered playlist operation path; delete treats it as a delete by id
     * in the operation table.
     */
    private static final int MVADS = 16;
    private static final int CHANNEL = 20;
    private static final int CHANNEL_ITEM = 21;
    private static final int FULLAVATAR = 22;
    private static final int FULLAVATAR_ITEM = 23;
    private static final int LYRICOFFSET = 24;
    private static final int LYRICOFFSET_ITEM = 25;
    private static final int MV_DOWNLOAD = 26;
    private static final int MV_DOWNLOAD_ITEM = 27;
    private static final int MUSICHUNTER = 30;
    private static final int MUSICHUNTER_ITEM = 31;
    private static final int LOCALALBUM = 32;
    private static final int LOCALALBUM_ITEM = 33;
    private static final int TOPTHOUSAND = 34;
    private static final int TOPTHOUSAND_ITEM = 35;
    private static final int LYRICSCANLIST = 36;
    private static final int LYRICSCANLIST_ITEM = 37;
    private static final int MV_INFO_SLEVE = 38;
    private static final int MV_INFO_SLEVE_ITEM = 39;
    private static final int ERRORMUSIC = 40;
    private static final int ERRORMUSIC_ITEM = 41;
    private static final int PLAYER_CD_AD = 42;
    private static final int PLAYER_CD_AD_ITEM = 43;
    private static final int RECENTPLAYLIST = 44;
    private static final int RECENTPLAYLIST_ITEM = 45;
    private static final int UGCTASKLIST = 46;
    private static final int UGCTASKLIST_ITEM = 47;
    private static final int AUDIOCLIMAX = 48;
    private static final int AUDIOCLIMAX_ITEM = 49;
    private static final int AUTHORID = 50;
    private static final int AUTHORID_ITEM = 51;
    private static final int AUTHOR_INFO = 52;
    private static final int AUTHOR_INFO_ITEM = 53;

    private static final int MV_INFO_RECENT = 54;
    private static final int MV_INFO_RECENT_ITEM = 55;
    private static final int ALBUMAVATAR = 56;
    private static final int ALBUMAVATAR_ITEM = 57;
    
    private static final int RECENT_PLAY_STATISTICS = 58;
    private static final int RECENT_PLAY_STATISTICS_ITEM = 59;
	
	private static final int LOCALMUSICFEE_STATUS = 60;
	private static final int LOCALMUSICFEE_STATUS_ITEM = 61;
	private static final int COMMENT_REALSE = 62;
	private static final int COMMENT_REALSE_ITEM = 63;
	
	private static final int RADIO_PROGRAM = 64;
	private static final int RADIO_PROGRAM_ITEM = 65;
	
	private static final int VALID_LOCAL_RECENTPLAY = 66;
	private static final int VALID_LOCAL_RECENTPLAY_ITEM = 67;

	private static final int LYRIC_SCAN_STATUS = 68;
	private static final int LYRIC_SCAN_STATUS_ITEM = 69;
    private static final int RADIO_RECOMMEND_INFO = 70;
    private static final int RADIO_RECOMMEND_INFO_ITEM = 71;
    
    private static final int SINGERH5 = 72;
    private static final int SINGERH5_ITEM = 73;
    
    private static final int MUSIC_CLOUD = 74;
    private static final int MUSIC_CLOUD_ITEM = 75;
    
    private static final int FX_AVAILABLE_SONGS = 76;
    private static final int FX_AVAILABLE_SONGS_ITEM = 77;
    
    private static final int RECOMMEND_PLAY_LIST = 78;
    private static final int RECOMMEND_PLAY_LIST_ITEM = 79;
    
    private static final int RECOMMEND_PLAY_LIST_SONG = 80;
    private static final int RECOMMEND_PLAY_LIST_SONG_ITEM = 81;
    
    private static final int LISTEN_PART = 82;
    private static final int LISTEN_PART_ITEM = 83;
    
    private static final int AUDIOBOOKLISTEN_PART = 84;
    private static final int AUDIOBOOKLISTEN_PART_ITEM = 85;
    
    private static final int SONGS_INTELLIGENT = 86;
    private static final int SONGS_INTELLIGENT_ITEM = 87;
    
    private static final int BLUE_AD = 88;
    private static final int BLUE_AD_ITEM = 89;
    
    private static final int LOCAL_FOLDER = 90;
    private static final int LOCAL_FOLDER_ITEM = 91;
    
    private static final int FOLLOW_LIST = 92;
    private static final int FOLLOW_LIST_ITEM = 93;

    private static final int SHORT_VIDEO_HISTORY = 94;
    private static final int SHORT_VIDEO_HISTORY_ITEM = 95;

    private static final int CPM_DIALOG_HISTORY = 96;
    private static final int CPM_DIALOG_HISTORY_ITEM = 97;
    
    private static final int PROGRAM_RECENT = 98;
    private static final int PROGRAM_RECENT_ITEM = 99;

    private static final int CHAPTER_INFO = 100;
    private static final int CHAPTER_INFO_ITEM = 101;

    private static final int SEARCH_RECOMMEND = 102;
    private static final int SEARCH_RECOMMEND_ITEM = 103;

    private static final int SEARCH_HISTORY = 104;
    private static final int SEARCH_HISTORY_ITEM = 105;

    private static final int PLAYER_MUSIC_ZONE = 106;
    private static final int PLAYER_MUSIC_ZONE_ITEM = 107;

    private static final int SPLASH_SHOW_LOG = 108;
    private static final int SPLASH_SHOW_LOG_ITEM = 109;

    private static final int FEE_CACHE_EXPIRATION = 110;
    private static final int FEE_CACHE_EXPIRATION_ITEM = 111;

    private static final int ONLINE_HORN = 112;
    private static final int ONLINE_HORN_ITEM = 113;

    /**
     * DOWNLOAD_FONT is public, unlike the other codes in this block, and getType uses it too.
     */
    public static final int DOWNLOAD_FONT = 114;
    private static final int DOWNLOAD_FONT_ITEM = 115;

    private static final int TASK_SYS_INFO = 116;
    private static final int TASK_SYS_INFO_ITEM = 117;

    private static final int PROGRAM_LOCALAUDIO = 118;
    private static final int PROGRAM_LOCALAUDIO_ITEM = 119;
    private static final int PROGRAM_INFO_LIST = 120;
    private static final int PROGRAM_INFO_LIST_ITEM = 121;
	private static final int SINGER_SHARE = 122;
	private static final int SINGER_SHARE_ITEM = 123;
	private static final int COLLECT_SPECIAL_PLAY = 124;
	private static final int COLLECT_SPECIAL_PLAY_ITEM = 125;
	
	private static final int PROGRAM_FEE_STATUS = 126;
	private static final int PROGRAM_FEE_STATUS_ITEM = 127;
	
	private static final int RATE_SHORT_VIDEO = 128;
	private static final int RATE_SHORT_VIDEO_ITEM = 129;
	
	private static final int LOCAL_PLAYLIST = 130;
	private static final int LOCAL_PLAYLIST_ITEM = 131;
	
	private static final int LOCAL_FILE_PLAYLIST = 132;
	private static final int LOCAL_FILE_PLAYLIST_ITEM = 133;
	
	//recommend
	private static final int VIDEO_RECOMMEND = 134;
	private static final int VIDEO_RECOMMEND_ITEM = 135;

	private static final int ZHUANGJI_AD_SHOW_LOG = 136;
	private static final int ZHUANGJI_AD_SHOW_LOG_ITEM = 137;

	private static final int ZH_CONVERT = 138;
	private static final int ZH_CONVERT_ITEM = 139;

	private static final int SHORT_VIDEO_REC = 140;
	private static final int SHORT_VIDEO_REC_ITEM = 141;
	
	private static final int LIMIT_TIME_TASK = 144;
	private static final int LIMIT_TIME_TASK_ITEM = 145;

	private static final int SINGER_INFO = 146;
	private static final int SINGER_INFO_ITEM = 147;

	private static final int FOLLOW_TASK = 148;
	private static final int FOLLOW_TASK_ITEM = 149;
	
	private static final int PROGRAM_REC = 150;
	private static final int PROGRAM_REC_ITEM = 151;
	
	//for lyricscore
	private static final int LYRYRIC_SCORE = 152;
	private static final int LYRYRIC_SCORE_ITEM = 153;
	
	private static final int AI_READ_RECORD = 154;
	private static final int AI_READ_RECORD_ITEM = 155;
	
	private static final int SONG_VISIT = 156;
	private static final int SONG_VISIT_ITEM = 157;
	
	private static final int LINK_IDENTIFY_PASTE_RECORD = 158;
	private static final int LINK_IDENTIFY_PASTE_RECORD_ITEM = 159;
	
	private static final int PROGRAM_TAG = 160;
	private static final int PROGRAM_TAG_ITEM = 161;
    
    
    
	/**
	 * Deletes rows from the table chosen by the URI code. A numbered path puts "_id=<id>" before
	 * the caller's selection with AND; for example, a localmusic URI ending in 9 with selection
	 * "songid=3" deletes where "_id=9 AND songid=3". An empty selection on a table code deletes
	 * every row of that table. Unknown codes, including 28 and 29, throw IllegalArgumentException.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table;
        int match = uriMatcher.match(uri);
        switch (match) {
            // Code 1 is the songs table path, so this case deletes from the songs table.
            case PLAYLISTS:
            	table = "kugou_songs";
                break;

            case PLAYLISTSONG_ITEM:
        		selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "kugou_songs";
                break;	
            case USER_PLAYLISTS:
            	table = "kugou_playlists";
            	break;
            case USER_PLAYLIST_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
            	table = "kugou_playlists";
            	break;	
            case MU_LISTSONGS:
            	table = "recentplay";
                break;

            case MU_LISTSONG_ITEM:
        		selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "recentplay";
                break;	
     
            case SYSLISTS:
            	table = "playlistsong";
                break;

            case SYSLISTSONG_ITEM:
        		selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "playlistsong";
                break;	            
            // Codes 9 and 10 address the listen cache table.
            case MV_INFOS:
            	table = "listencache";
                break;

            case MV_INFO_ITEM:
        		selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "listencache";
                break;	         
            // Codes 38 and 39 address the video info table.
            case MV_INFO_SLEVE:
            	table = "mvinfo";
            	break;
            case MV_INFO_SLEVE_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "mvinfo";
            	break;
            case MV_INFO_RECENT:
				table = "mv_recent";
				break;
			case MV_INFO_RECENT_ITEM:
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
				table = "mv_recent";
				break;
            case DOWNLOADTASK:
            	table = "downloadtask";
            	break;
            case DOWNLOADTASK_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "downloadtask";
            	break;
            case MV_DOWNLOAD:
            	table = "kugou_mv_download";
            	break;
            case MV_DOWNLOAD_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "kugou_mv_download";
            	break;
            case LOCALMUSIC:
            	table = "localmusic";
            	break;
            case LOCALMUSIC_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "localmusic";
            	break;
            case LOCALALBUM:
            	table = "localalbum";
            	break;
            case LOCALALBUM_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "localalbum";
            	break;
            case AUTHORID:
            	table = "authorid";
            	break;
            case AUTHORID_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "authorid";
            	break;
            case AUTHOR_INFO:
            	table = "author_info";
            	break;
            case AUTHOR_INFO_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "author_info";
            	break;
            case MUSICHUNTER:
            	table = "music_hunter_record";
            	break;
            case MUSICHUNTER_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "music_hunter_record";
            	break;
            // Code 15 deletes from the playlist operation table using the caller's selection
            // alone.
            case PLAYLIST_OPERATE_ITEM :
        		table = "kugou_playlist_operate";
        		break;
            // Code 16 deletes the addressed operation row and returns at once, without reaching
            // the shared delete at the end.
            case MVADS:
            	// The id clause narrows the delete to the addressed row
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
           	 	return dbHelper.getWritableDatabase().delete("kugou_playlist_operate", selection, selectionArgs);
            case CHANNEL:
            	table = "kugou_channellists";
            	break;
            case CHANNEL_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "kugou_channellists";
            	break;
            case FULLAVATAR:
            	table = "kugou_full_screen_avatar";
            	break;
            case FULLAVATAR_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "kugou_full_screen_avatar";
            	break;
            case ALBUMAVATAR:
            	table = "album_avatar";
            	break;
            case ALBUMAVATAR_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "album_avatar";
            	break;
            case LYRICOFFSET:
            	table = "kugou_lyr_offsets";
            	break;
            case LYRICOFFSET_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "kugou_lyr_offsets";
            	break;
            case TOPTHOUSAND:
            	table = "toptenthousand";
            	break;
            case TOPTHOUSAND_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "toptenthousand";
            	break;
            case LYRICSCANLIST:
            	table = "lyriclist";
            	break;
            case LYRICSCANLIST_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "lyriclist";
            	break;
            case ERRORMUSIC:
            	table = "errormusic";
            	break;
            case ERRORMUSIC_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "errormusic";
            	break;

            case PLAYER_CD_AD:
            	table = "player_cd_ad";
            	break;
            case PLAYER_CD_AD_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "player_cd_ad";
            	break;	
            case RECENTPLAYLIST:
            	table = "recentplaylist";
            	break;	
            case RECENTPLAYLIST_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "recentplaylist";
            	break;	
            case UGCTASKLIST:
            	table = "ugctask";
            	break;
            case UGCTASKLIST_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "ugctask";
            	break;	
            case AUDIOCLIMAX: 
            	table ="audioclimax"; 
            	break;
            case  AUDIOCLIMAX_ITEM: 
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
            	table ="audioclimax"; 
            	break;
            case LOCALMUSICFEE_STATUS:
            	table = "localmusic_fee_status";
            	break;
            case LOCALMUSICFEE_STATUS_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
            	table= "localmusic_fee_status";
            	break;
            case RECENT_PLAY_STATISTICS: 
            	table = "recent_play_statistics"; 
            	break;
            case RECENT_PLAY_STATISTICS_ITEM: 
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
            	table ="recent_play_statistics"; 
            	break;
            case COMMENT_REALSE:
            	table = "personal_fm_setting_song_after_896";
            	break;
            case COMMENT_REALSE_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
            	table = "personal_fm_setting_song_after_896";
            	break;
            case RADIO_PROGRAM:
            	table = "musiczone";
            	break;
            case RADIO_PROGRAM_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
            	table = "musiczone";
            	break;
            case VALID_LOCAL_RECENTPLAY:
				table = "valid_local_recentplay";
				break;
			case VALID_LOCAL_RECENTPLAY_ITEM:
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
				table = "valid_local_recentplay";
				break;
            case LYRIC_SCAN_STATUS:
            	table= "lyricscanstatus";
            	break;
            case LYRIC_SCAN_STATUS_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
            	table="lyricscanstatus";
            	break;
            case RADIO_RECOMMEND_INFO:
            	table= "musiczone_recommend";
            	break;
            case RADIO_RECOMMEND_INFO_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
            	table="musiczone_recommend";
            	break;
             case SINGERH5:
            	table= "searchh5dao";
            	break;
             case SINGERH5_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
            	table="searchh5dao";
            	break;
             case MUSIC_CLOUD:
             	table= "music_cloud";
             	break;
             case MUSIC_CLOUD_ITEM:
            	 selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
             	table = "music_cloud";
             	break;
             case FX_AVAILABLE_SONGS:
              	table= "fxavailablesongs";
              	break;
              case FX_AVAILABLE_SONGS_ITEM:
             	 selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
              	table = "fxavailablesongs";
              	break;
              case LISTEN_PART:
            	  table = "fee_listen_part";
            	  break;
              case LISTEN_PART_ITEM:
	              selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
	          	  table = "fee_listen_part";
	          	  break;
              case RECOMMEND_PLAY_LIST:
           	  table = "personalrecommend";
           	  break;
              case RECOMMEND_PLAY_LIST_ITEM:
	              selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
	          	  table = "personalrecommend";
	          	  break;
              case RECOMMEND_PLAY_LIST_SONG:
           	  table = "personalrecommendsong";
           	  break;
              case RECOMMEND_PLAY_LIST_SONG_ITEM:
	              selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
	          	  table = "personalrecommendsong";
	          	  break;
              case AUDIOBOOKLISTEN_PART:
            	  table = AudiobookListenTable.tableName;
            	  break;
              case AUDIOBOOKLISTEN_PART_ITEM:
            	  table = AudiobookListenTable.tableName;
	              selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
	          	  break;
              case SONGS_INTELLIGENT:
            	  table = "intelligent_match";
            	  break;
              case SONGS_INTELLIGENT_ITEM:
	              selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
            	  table = "intelligent_match";
	          	  break;
              case BLUE_AD:
            	  table = "blue_ad";
            	  break;
              case BLUE_AD_ITEM:
	              selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
            	  table = "blue_ad";
	          	  break;
              case LOCAL_FOLDER:
            	  table = "localfolder";
            	  break;
              case LOCAL_FOLDER_ITEM:
	              selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
            	  table = "localfolder";
	          	  break;
              case FOLLOW_LIST:
                  table = "program_follow_list";
                  break;
              case FOLLOW_LIST_ITEM:
                  selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
                  table = "program_follow_list";
                  break;
              case SHORT_VIDEO_HISTORY:
                  table = "short_video_history";
                  break;
              case SHORT_VIDEO_HISTORY_ITEM:
                  selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
                  table = "short_video_history";
                  break;
              case CPM_DIALOG_HISTORY:
                  table = "cpm_dialog_history";
                  break;
              case CPM_DIALOG_HISTORY_ITEM:
                  selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
                  table = "cpm_dialog_history";
                  break;
              case PROGRAM_RECENT:
                  table = "program_recentplay";
                  break;
              case PROGRAM_RECENT_ITEM:
                  selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
                  table = "program_recentplay";
                  break;
              case CHAPTER_INFO:
                  table = "program_chapter_info";
                  break;
              case CHAPTER_INFO_ITEM:
                  selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
                  table = "program_chapter_info";
                  break;
              case SEARCH_RECOMMEND:
                  table = "searchrecommend";
                  break;
              case SEARCH_RECOMMEND_ITEM:
                  selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
                  table = "searchrecommend";
                  break;
              case SEARCH_HISTORY:
                  table = "searchhistory";
                  break;
              case SEARCH_HISTORY_ITEM:
                  selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
                  table = "searchhistory";
                  break;
              case PLAYER_MUSIC_ZONE:
                  table = "music_zone_cache";
                  break;
              case PLAYER_MUSIC_ZONE_ITEM:
                  selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
                  table = "music_zone_cache";
                  break;
              case SPLASH_SHOW_LOG:
                  table = "splash_show_log";
                  break;
              case SPLASH_SHOW_LOG_ITEM:
                  selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
                  table = "splash_show_log";
                  break;
			case FEE_CACHE_EXPIRATION:
				table = "fee_cache_expiration";
				break;
			case FEE_CACHE_EXPIRATION_ITEM:
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
				table = "fee_cache_expiration";
				break;
			case ONLINE_HORN:
				table = "online_horn";
				break;
			case ONLINE_HORN_ITEM:
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
				table = "online_horn";
				break;
			case DOWNLOAD_FONT:
				table = "download_font";
				break;
			case DOWNLOAD_FONT_ITEM:
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
				table = "download_font";
				break;
			case TASK_SYS_INFO:
			    table = "task_sys_info";
                break;
            case TASK_SYS_INFO_ITEM:
                selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
                table = "task_sys_info";
                break;
                
                
			case PROGRAM_LOCALAUDIO:
            	table = "program_localaudio";
            	break;
			case PROGRAM_LOCALAUDIO_ITEM:
				table = "program_localaudio";
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
				break;
			case PROGRAM_INFO_LIST:
            	table = "program_info_list";
            	break;
			case PROGRAM_INFO_LIST_ITEM:
				table = "program_info_list";
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
				break;
			case SINGER_SHARE:
				table = "singershare";
				break;
			case SINGER_SHARE_ITEM:
				table = "singershare";
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
				break;
			case COLLECT_SPECIAL_PLAY:
				table = "collect_special_play";
				break;
            case COLLECT_SPECIAL_PLAY_ITEM:
                table = "collect_special_play";
                selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
                break;
			case PROGRAM_FEE_STATUS:
				table = "program_fee_status";
				break;
			case PROGRAM_FEE_STATUS_ITEM:
				table = "program_fee_status";
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
				break;
			case RATE_SHORT_VIDEO:
				table = "shortvideored";
				break;
			case RATE_SHORT_VIDEO_ITEM:
				table = "shortvideored";
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
				break;
					
			case LOCAL_PLAYLIST:
                table = "localplaylist";
                break;
            case LOCAL_PLAYLIST_ITEM:
                table = "localplaylist";
                selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
                break;	
                
			case LOCAL_FILE_PLAYLIST:
                table = "localfileplaylist";
                break;
            case LOCAL_FILE_PLAYLIST_ITEM:
                table = "localfileplaylist";
                selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
                break;	
            case VIDEO_RECOMMEND:
               table = "video_rec_statis";
               break;
            case VIDEO_RECOMMEND_ITEM :
				table = "video_rec_statis";
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
				break;
			case ZHUANGJI_AD_SHOW_LOG:
				  table = "zhuangji_ad_show_log";
				  break;
			case ZHUANGJI_AD_SHOW_LOG_ITEM:
				table = "zhuangji_ad_show_log";
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
				break;
			case ZH_CONVERT:
            	  table = "zh_convert";
            	  break;
			case ZH_CONVERT_ITEM:
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
				table = "zh_convert";
				break;
			case SHORT_VIDEO_REC: 
				table = "short_video_rec_statis";
				break;
			case SHORT_VIDEO_REC_ITEM:
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
				table = "short_video_rec_statis";
				break;
			case LIMIT_TIME_TASK:
				table = "limit_time_task";
				break;
			case LIMIT_TIME_TASK_ITEM:
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
				table = "limit_time_task";
				break;
			case SINGER_INFO:
				table = "singer_info";
				break;
			case SINGER_INFO_ITEM:
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
				table = "singer_info";
				break;
			case FOLLOW_TASK:
				table = "follow_task_singer";
			break;
			case FOLLOW_TASK_ITEM:
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
				table = "follow_task_singer";
				break;
			case PROGRAM_REC:
				 table = "program_rec_statis";
				 break;
			case PROGRAM_REC_ITEM:
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
				table = "program_rec_statis";
				break;
				
				
			case LYRYRIC_SCORE:
	            table = "lyricscore";
	            break;
	        case LYRYRIC_SCORE_ITEM:
	            table = "lyricscore";
	            selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
	            break;
			case AI_READ_RECORD:
				table = "ai_read_record";
				break;
			case AI_READ_RECORD_ITEM:
				table = "ai_read_record";
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
                break;
			case SONG_VISIT:
				table = "svccplayrate";
				break;
			case SONG_VISIT_ITEM:
				table = "svccplayrate";
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
                break;
			case LINK_IDENTIFY_PASTE_RECORD:
				table = "link_identify_paste_record";
				break;
			case LINK_IDENTIFY_PASTE_RECORD_ITEM:
				table = "link_identify_paste_record";
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
                break;
			case PROGRAM_TAG: 
	            table = "program_tags_info";
	            break;
	        case PROGRAM_TAG_ITEM:
	            table = "program_tags_info";
	            selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
	            break;

            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }

        // selectionArgs pass through unchanged, because the id is written into the clause
        // literally.
        return dbHelper.getWritableDatabase().delete(table, selection, selectionArgs);
	}



	/**
	 * Codes used by getType. They repeat the matcher's numbers under other names, and getType also
	 * uses some constants from delete's block, such as ERRORMUSIC and PROGRAM_INFO_LIST.
	 */
	private final static int PLAYLIST_MUSIC = 1;
	private final static int PLAYLIST_MUSIC_ID = 2;
	private final static int USER_PLAYLIST = 3;
	private final static int USER_PLAYLIST_ID = 4;
	private final static int RECENT_PLAY = 5;
	private final static int RECENT_PLAY_ID = 6;
	private final static int PLAYLIST_MUSIC_SONG = 7;
	private final static int PLAYLIST_MUSIC_SONG_ID = 8;
	private final static int LISTEN_CACHE = 9;
	private final static int LISTEN_CACHE_ID = 10;
	private final static int DOWNLOAD_TASK = 11;
	private final static int DOWNLOAD_TASK_ID = 12;
	private final static int LOCALMUSIC_TASK = 13;
	private final static int LOCALMUSIC_TASK_ID = 14;
	private final static int PLAYLISTS_OPERATE =15 ;
	private final static int PLAYLISTS_OPERATE_ID = 16;
	private final static int CHANNEL_LIST=20;
	private final static int CHANNEL_LIST_ID = 21;
	private final static int FULL_SCREEN_AVATAR=22;
	private final static int FULL_SCREEN_AVATAR_ID = 23;
	private final static int LYR_OFFSET=24;
	private final static int LYR_OFFSET_ID = 25;
	private final static int MV_DOWNLOAD_ID = 27;
	private final static int MV_INFO = 38;
	private final static int MV_ID = 39;
	private final static int ERRORMUSIC_ID = 41;
	private final static int MV_RECENT = 54;
	private final static int MV_RECENT_ID = 55;
	private final static int STATISTICS = 58;
	private final static int STATISTICS_ID = 59;
	private final static int LOCALMUSIC_FEE_STATUS = 60;
	private final static int LOCALMUSIC_FEE_STATUS_ID = 61;
	private final static int FM_SETTING_SONG = 62;
	private final static int FM_SETTING_SONG_ID = 63;
    private static final int MUSIC_ZONE = 64;
    private static final int MUSIC_ZONE_ID = 65;
	private static final int VALID_LOCAL_RECENTPLAY_ID = 67;
	private final static int LYRIC_CANDIDATE = 68;
	private final static int LYRIC_CANDIDATE_ID = 69;
	private final static int MUSIC_ZONE_RECOMMEND = 70;
	private final static int MUSIC_ZONE_RECOMMEND_ID = 71;
	private final static int SEARCH_HOT_H5 = 72;
	private final static int SEARCH_HOT_H5_ID = 73;
	private final static int MUSIC_CLOUD_ID = 75;
	private final static int FX_AVAILABLE_SONGS_ID = 77;
	private final static int PERSONAL_RECOMMEND = 78;
	private final static int PERSONAL_RECOMMEND_ID = 79;
	private final static int PERSONAL_RECOMMEND_SONG = 80;
	private final static int PERSONAL_RECOMMEND_SONG_ID = 81;
	private final static int FEE_LISTEN_PART_CACHE = 82;
	private final static int FEE_LISTEN_PART_CACHE_ID = 83;
	private final static int AUDIOBOOK_LISTEN_INFO = 84;
	private final static int AUDIOBOOK_LISTEN_INFO_ID = 85;
	private static final int INTELLIGENT_MATCH = 86;
	private static final int INTELLIGENT_MATCH_ID = 87;
	private static final int BlUE_AD = 88;
	private static final int BlUE_AD_ID = 89;
	private final static int LOCAL_FOLDER_INFO = 90;
	private final static int LOCAL_FOLDER_INFO_ID = 91;
	private final static int PROGRAM_FOLLOW_LIST = 92;
	private final static int PROGRAM_FOLLOW_LIST_ID = 93;
	private final static int SHORT_VIDEO_HISTROY = 94;
	private final static int SHORT_VIDEO_HISTORY_ID = 95;
	private final static int CPM_DIALOG_HISTORY_ID = 97;
	private static final int PROGRAM_RECENTPLAY = 98;
	private static final int PROGRAM_RECENTPLAY_ID = 99;
	private static final int PROGRAM_CHAPTER_INFO = 100;
	private static final int PROGRAM_CHAPTER_INFO_ID = 101;
	private static final int SEARCH_RECOMMEND_ID = 103;
	private static final int SEARCH_HISTORY_ID = 105;
	private static final int MUSIC_ZONE_CACHE = 106;
	private static final int MUSIC_ZONE_CACHE_ID = 107;
	private static final int SPLASH_SHOW_LOG_ID = 109;
    private static final int FEE_CACHE_EXPIRATION_ID = 111;
	private static final int ONLINE_HORN_ID = 113;
	public static final int DOWNLOAD_FONT_ID = 115;
	private static final int TASK_SYS_INFO_ID = 116;
	private static final int PROGRAM_LOCAL = 118;
	private static final int PROGRAM_LOCAL_ID = 119;
    private static final int PROGRAM_INFO_LIST_ID = 121;
	private static final int SINGERSHARE = 122;
	private static final int SINGERSHARE_ID = 123;
	private static final int COLLECT_SPECIAL_PLAY_ID = 125;
	private static final int PROGRAM_FEE_STATUS_ID = 127;
	private static final int SHORTVIDEORED = 128;
	private static final int SHORTVIDEORED_ID = 129;
	private static final int LOCALPLAYLIST = 130;
	private static final int LOCALPLAYLIST_ID = 131;
	private static final int LOCALFILEPLAYLIST = 132;
	private static final int LOCALFILEPLAYLIST_ID = 133;
	private static final int VIDEO_REC_STATIS = 134;
	private static final int VIDEO_REC_STATIS_ID = 135;
	private final static int REPORT = 136;
	private final static int REPORT_ID = 137;
	private final static int ZH_CONVERT_ID = 139;
	private final static int SHORT_VIDEO_REC_STATIS = 140;
	private final static int SHORT_VIDEO_REC_STATIS_ID = 141;
    private final static int RADIO_MUSIC_RECENTPLAY = 142;
    private final static int RADIO_MUSIC_RECENTPLAY_ID = 143;
    private final static int LIMIT_TIME_TASK_ID = 145;
    private final static int SINGERINFO = 146;
    private final static int SINGERINFO_ID = 147;
    private final static int FOLLOW_TASK_SINGER = 148;
    private final static int FOLLOW_TASK_SINGER_ID = 149;
    private final static int PROGRAM_REC_STATIS = 150;
    private final static int PROGRAM_REC_STATIS_ID = 151;
    private final static int LYRIC_SCORE = 152;
    private final static int LYRIC_SCORE_ID = 153;
    private final static int AI_READ_RECORD_ID = 155;
    private final static int SV_CC_PLAY_RATE = 156;
    private final static int SV_CC_PLAY_RATE_ID = 157;
    private final static int LINK_IDENTIFY_PASTE_RECORD_ID = 159;
    private final static int PROGRAM_TAGS_INFO = 160;
    private final static int PROGRAM_TAGS_INFO_ID = 161;



	/**
	 * Returns the dir form of a MIME type for a table code and the item form for a numbered code;
	 * for example, code 13 gives the local music dir type. Codes without a case here, such as 28
	 * and 29 or 30 to 37, throw IllegalArgumentException.
	 */
	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case PLAYLIST_MUSIC:
			return "vnd.android.cursor.dir/kugou_songs";
		case PLAYLIST_MUSIC_ID:
			return "vnd.android.cursor.item/kugou_songs";
		case USER_PLAYLIST:
			return "vnd.android.cursor.dir/kugou_playlists";
		case USER_PLAYLIST_ID:
			return "vnd.android.cursor.item/kugou_playlists";
		case RECENT_PLAY:
			return "vnd.android.cursor.dir/recentplay";
		case RECENT_PLAY_ID:
			return "vnd.android.cursor.item/recentplay";
		case PLAYLIST_MUSIC_SONG:
			return "vnd.android.cursor.dir/playlistsong";
		case PLAYLIST_MUSIC_SONG_ID:
			return "vnd.android.cursor.item/playlistsong";
		case LISTEN_CACHE:
			return "vnd.android.cursor.dir/listencache";
		case LISTEN_CACHE_ID:
			return "vnd.android.cursor.item/listencache";
		case DOWNLOAD_TASK:
			return "vnd.android.cursor.dir/downloadtask";
		case DOWNLOAD_TASK_ID:
			return "vnd.android.cursor.item/downloadtask";
		case LOCALMUSIC_TASK:
			return "vnd.android.cursor.dir/localmusic";
		case LOCALMUSIC_TASK_ID:
			return "vnd.android.cursor.item/localmusic";
		case ERRORMUSIC:
			return "vnd.android.cursor.dir/errormusic";
		case ERRORMUSIC_ID:
			return "vnd.android.cursor.item/errormusic";
		case MV_INFO:
			return "vnd.android.cursor.dir/mvinfo";
		case MV_ID:
			return "vnd.android.cursor.item/mvinfo";
		case CHANNEL_LIST:
			return "vnd.android.cursor.dir/kugoumedia.channellist";
		case CHANNEL_LIST_ID:
			return "vnd.android.cursor.item/kugoumedia.channellist";
		case FULL_SCREEN_AVATAR:
			return "vnd.android.cursor.dir/kugoumedia.full_screen_avatar";
		case FULL_SCREEN_AVATAR_ID:
			return "vnd.android.cursor.item/kugoumedia.full_screen_avatar";
		case MV_DOWNLOAD:
			return "vnd.android.cursor.dir/kugoumedia.mv_download";
		case MV_DOWNLOAD_ID:
			return "vnd.android.cursor.item/kugoumedia.mv_download";
		case MV_RECENT:
			return "vnd.android.cursor.dir/mv_recent";
		case MV_RECENT_ID:
			return "vnd.android.cursor.item/mv_recent";
		case LYR_OFFSET:
			return "vnd.android.cursor.dir/kugoumedia.lyroffset";
		case LYR_OFFSET_ID:
			return "vnd.android.cursor.item/kugoumedia.lyroffset";
		case PLAYLISTS_OPERATE:
			return "vnd.android.cursor.dir/kugou_playlist_operate";
		case PLAYLISTS_OPERATE_ID:
			return "vnd.android.cursor.item/kugou_playlist_operate";
		case STATISTICS:
			return "vnd.android.cursor.dir/recent_play_statistics";
		case STATISTICS_ID:
			return "vnd.android.cursor.item/recent_play_statistics";
		case LOCALMUSIC_FEE_STATUS:
			return "vnd.android.cursor.dir/localmusic_fee_status";
		case LOCALMUSIC_FEE_STATUS_ID:
			return "vnd.android.cursor.item/localmusic_fee_status";
		case FM_SETTING_SONG:
			return "vnd.android.cursor.dir/personal_fm_setting_song";
		case FM_SETTING_SONG_ID:
			return "vnd.android.cursor.item/personal_fm_setting_song";
        case MUSIC_ZONE:
            return "vnd.android.cursor.dir/musiczone";
        case MUSIC_ZONE_ID:
            return "vnd.android.cursor.item/musiczone";
		case VALID_LOCAL_RECENTPLAY:
			return "vnd.android.cursor.dir/valid_local_recentplay";
		case VALID_LOCAL_RECENTPLAY_ID:
			return "vnd.android.cursor.item/valid_local_recentplay";
		case LYRIC_CANDIDATE:
			return "vnd.android.cursor.dir/lyricscanstatus";
		case LYRIC_CANDIDATE_ID:
			return "vnd.android.cursor.item/lyricscanstatus";
		case MUSIC_ZONE_RECOMMEND:
			return "vnd.android.cursor.dir/musiczone_recommend";
		case MUSIC_ZONE_RECOMMEND_ID:
			return "vnd.android.cursor.item/musiczone_recommend";
		case SEARCH_HOT_H5:
			return "vnd.android.cursor.dir/searchh5dao";
		case SEARCH_HOT_H5_ID:
			return "vnd.android.cursor.item/searchh5dao";
		case MUSIC_CLOUD:
			return "vnd.android.cursor.dir/music_cloud";
		case MUSIC_CLOUD_ID:
			return "vnd.android.cursor.item/music_cloud";

		// Code 116 is the table path and gives the dir type; 117 gives the item type.
		case TASK_SYS_INFO_ID:
			return "vnd.android.cursor.dir/task_sys_info";
		case TASK_SYS_INFO_ITEM:
			return "vnd.android.cursor.item/task_sys_info";
		case FX_AVAILABLE_SONGS:
			return "vnd.android.cursor.dir/fxavailablesongs";
		case FX_AVAILABLE_SONGS_ID:
			return "vnd.android.cursor.item/fxavailablesongs";
		case PERSONAL_RECOMMEND:
			return "vnd.android.cursor.dir/personalrecommend";
		case PERSONAL_RECOMMEND_ID:
			return "vnd.android.cursor.item/personalrecommend";
		case PERSONAL_RECOMMEND_SONG:
			return "vnd.android.cursor.dir/personalrecommendsong";
		case PERSONAL_RECOMMEND_SONG_ID:
			return "vnd.android.cursor.item/personalrecommendsong";
		case FEE_LISTEN_PART_CACHE:
			return "vnd.android.cursor.dir/fee_listen_part";
		case FEE_LISTEN_PART_CACHE_ID:
			return "vnd.android.cursor.item/fee_listen_part";
		case AUDIOBOOK_LISTEN_INFO:
			// The audiobook types come from AudiobookListenTable instead of literals.
			return AudiobookListenTable.dirMimeType;
		case AUDIOBOOK_LISTEN_INFO_ID:
			return AudiobookListenTable.itemMimeType;
		case INTELLIGENT_MATCH:
			return "vnd.android.cursor.dir/intelligent_match";
		case INTELLIGENT_MATCH_ID:
			return "vnd.android.cursor.item/intelligent_match";
		case BlUE_AD:
			return "vnd.android.cursor.dir/blue_ad";
		case BlUE_AD_ID:
			return "vnd.android.cursor.item/blue_ad";
		case LOCAL_FOLDER_INFO:
			return "vnd.android.cursor.dir/localfolder";
		case LOCAL_FOLDER_INFO_ID:
			return "vnd.android.cursor.item/localfolder";
		case PROGRAM_FOLLOW_LIST:
			return "vnd.android.cursor.dir/program_follow_list";
		case PROGRAM_FOLLOW_LIST_ID:
			return "vnd.android.cursor.item/program_follow_list";
		case SHORT_VIDEO_HISTROY:
			return "vnd.android.cursor.dir/short_video_history";
		case SHORT_VIDEO_HISTORY_ID:
			return "vnd.android.cursor.item/short_video_history";
		case CPM_DIALOG_HISTORY:
			return "vnd.android.cursor.dir/cpm_dialog_history";
		case CPM_DIALOG_HISTORY_ID:
			return "vnd.android.cursor.item/cpm_dialog_history";
			
		case PROGRAM_RECENTPLAY:
			return "vnd.android.cursor.dir/program_recentplay";
		case PROGRAM_RECENTPLAY_ID:
			return "vnd.android.cursor.item/program_recentplay";
			
		case PROGRAM_CHAPTER_INFO:
			return "vnd.android.cursor.dir/program_chapter_info";
		case PROGRAM_CHAPTER_INFO_ID:
			return "vnd.android.cursor.item/program_chapter_info";
			
		case SEARCH_RECOMMEND:
			return "vnd.android.cursor.dir/searchrecommend";
		case SEARCH_RECOMMEND_ID:
			return "vnd.android.cursor.item/searchrecommend";
		case SEARCH_HISTORY:
			return "vnd.android.cursor.dir/searchhistory";
		case SEARCH_HISTORY_ID:
			return "vnd.android.cursor.item/searchhistory";
		case MUSIC_ZONE_CACHE:
			return "vnd.android.cursor.dir/music_zone_cache";
		case MUSIC_ZONE_CACHE_ID:
			return "vnd.android.cursor.item/music_zone_cache";
		case SPLASH_SHOW_LOG:
			return "vnd.android.cursor.dir/splash_show_log";
		case SPLASH_SHOW_LOG_ID:
			return "vnd.android.cursor.item/splash_show_log";
        case FEE_CACHE_EXPIRATION:
            return "vnd.android.cursor.dir/fee_cache_expiration";
        case FEE_CACHE_EXPIRATION_ID:
            return "vnd.android.cursor.item/fee_cache_expiration";
		case ONLINE_HORN:
			return "vnd.android.cursor.dir/online_horn";
		case ONLINE_HORN_ID:
			return "vnd.android.cursor.item/online_horn";

		case DOWNLOAD_FONT:
			return "vnd.android.cursor.dir/download_font";
		case DOWNLOAD_FONT_ID:
			return "vnd.android.cursor.item/download_font";
		case PROGRAM_LOCAL:
			return "vnd.android.cursor.dir/program_localaudio";
		case PROGRAM_LOCAL_ID:
			return "vnd.android.cursor.item/program_localaudio";
		case PROGRAM_INFO_LIST:
			return "vnd.android.cursor.dir/program_info_list";
		case PROGRAM_INFO_LIST_ID:
			return "vnd.android.cursor.item/program_info_list";
			case SINGERSHARE:
			return "vnd.android.cursor.dir/singershare";
		case SINGERSHARE_ID:
			return "vnd.android.cursor.item/singershare";
		case COLLECT_SPECIAL_PLAY:
			return "vnd.android.cursor.dir/collect_special_play";
			
		case COLLECT_SPECIAL_PLAY_ID:
			return "vnd.android.cursor.item/collect_special_play";
		case PROGRAM_FEE_STATUS:
			return "vnd.android.cursor.dir/program_fee_status";
		case PROGRAM_FEE_STATUS_ID:
			return "vnd.android.cursor.item/program_fee_status";
		case SHORTVIDEORED:
			return "vnd.android.cursor.dir/shortvideored";
		case SHORTVIDEORED_ID:
			return "vnd.android.cursor.item/shortvideored";

		case LOCALPLAYLIST:
			return "vnd.android.cursor.dir/localplaylist";
		case LOCALPLAYLIST_ID:
			return "vnd.android.cursor.item/localplaylist";
		case LOCALFILEPLAYLIST:
			return "vnd.android.cursor.dir/localfileplaylist";
		case LOCALFILEPLAYLIST_ID:
			return "vnd.android.cursor.item/localfileplaylist";
		case VIDEO_REC_STATIS:
			return "vnd.android.cursor.dir/video_rec_statis";
		case VIDEO_REC_STATIS_ID:
			return "vnd.android.cursor.item/video_rec_statis";

		case REPORT:
			return "vnd.android.cursor.dir/zhuangji_ad_show_log";
		case REPORT_ID:
			return "vnd.android.cursor.item/zhuangji_ad_show_log";
		case ZH_CONVERT:
			return "vnd.android.cursor.dir/zh_convert";
		case ZH_CONVERT_ID:
			return "vnd.android.cursor.item/zh_convert";
		case SHORT_VIDEO_REC_STATIS:
			return "vnd.android.cursor.dir/short_video_rec_statis";
		case SHORT_VIDEO_REC_STATIS_ID:
			return "vnd.android.cursor.item/short_video_rec_statis";

		case RADIO_MUSIC_RECENTPLAY:
			return "vnd.android.cursor.dir/radio_music_recentplay";
		case RADIO_MUSIC_RECENTPLAY_ID:
			return "vnd.android.cursor.item/radio_music_recentplay";
        case LIMIT_TIME_TASK:
            return "vnd.android.cursor.dir/limit_time_task";
        case LIMIT_TIME_TASK_ID:
            return "vnd.android.cursor.item/limit_time_task";
        case SINGERINFO:
            return "vnd.android.cursor.dir/singerinfo";
        case SINGERINFO_ID:
            return "vnd.android.cursor.item/singerinfo";
            case FOLLOW_TASK_SINGER:
            return "vnd.android.cursor.dir/followtasksinger";
        case FOLLOW_TASK_SINGER_ID:
            return "vnd.android.cursor.item/followtasksinger";
        case PROGRAM_REC_STATIS:
            return "vnd.android.cursor.dir/program_rec_statis";
        case PROGRAM_REC_STATIS_ID:
            return "vnd.android.cursor.item/program_rec_statis";
        case LYRIC_SCORE:
            return "vnd.android.cursor.dir/lyricscore";
        case LYRIC_SCORE_ID:
            return "vnd.android.cursor.item/lyricscore";
        case AI_READ_RECORD:
            return "vnd.android.cursor.dir/ai_read_record";
        case AI_READ_RECORD_ID:
            return "vnd.android.cursor.item/ai_read_record";
        case SV_CC_PLAY_RATE:
            return "vnd.android.cursor.dir/svccplayrate";
        case SV_CC_PLAY_RATE_ID:
            return "vnd.android.cursor.item/svccplayrate";
        case LINK_IDENTIFY_PASTE_RECORD:
            return "vnd.android.cursor.dir/link_identify_paste_record";
        case LINK_IDENTIFY_PASTE_RECORD_ID:
            return "vnd.android.cursor.item/link_identify_paste_record";
        case PROGRAM_TAGS_INFO:
            return "vnd.android.cursor.dir/program_tags_info";
        case PROGRAM_TAGS_INFO_ID:
            return "vnd.android.cursor.item/program_tags_info";
		default:
			throw new IllegalArgumentException("Unknown Uri: " + uri);
		}
	}






    /**
     * Inserts one row into the table chosen by the URI code and returns that table's content URI
     * with the new row id appended, so row 57 gives <content uri>/57. Table and numbered codes
     * insert the same way, and the id in a numbered URI is ignored. Several tables get time
     * columns set to now unless the caller supplied them, which writes into the caller's
     * ContentValues. Codes without a case throw IllegalArgumentException.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName;
        // startTime is read once, so the tables that use it get identical add and modified dates.
        // The other cases call System.currentTimeMillis() once per column, and the two values can
        // differ by a millisecond.
        long startTime = System.currentTimeMillis();

        Uri returnUri;

        switch (uriMatcher.match(uri)) {
            // Songs and playlists default both add_date and modified_date.
            case 1:
            case 2:
                tableName = "kugou_songs";
                if (!values.containsKey("add_date"))
                    values.put("add_date", System.currentTimeMillis());
                if (!values.containsKey("modified_date"))
                    values.put("modified_date", System.currentTimeMillis());
                returnUri = TableNames.CONTENT_URI;
                break;

            case 3:
            case 4:
                tableName = "kugou_playlists";
                if (!values.containsKey("add_date"))
                    values.put("add_date", System.currentTimeMillis());
                if (!values.containsKey("modified_date"))
                    values.put("modified_date", System.currentTimeMillis());
                returnUri = PlaylistTable.CONTENT_URI;
                break;

            // Only the table code for recent play sets lastplaytime; a numbered recent play URI
            // inserts the values as given.
            case 5:
                tableName = "recentplay";
                if (!values.containsKey("lastplaytime"))
                    values.put("lastplaytime", System.currentTimeMillis());
                returnUri = RecentPlayTable.contentUri;
                break;

            case 6:
                tableName = "recentplay";
                returnUri = RecentPlayTable.contentUri;
                break;

            // Playlist song rows default addtime and updatetime; listen cache rows and download
            // tasks default only addtime.
            case 7:
            case 8:
                tableName = "playlistsong";
                if (!values.containsKey("addtime"))
                    values.put("addtime", System.currentTimeMillis());
                if (!values.containsKey("updatetime"))
                    values.put("updatetime", System.currentTimeMillis());
                returnUri = PlaylistSongTable.CONTENT_URI;
                break;

            case 9:
            case 10:
                tableName = "listencache";
                if (!values.containsKey("addtime"))
                    values.put("addtime", System.currentTimeMillis());
                returnUri = ListenCacheTable.CONTENT_URI;
                break;

            case 11:
            case 12:
                tableName = "downloadtask";
                if (!values.containsKey("addtime"))
                    values.put("addtime", System.currentTimeMillis());
                returnUri = DownloadTaskTable.CONTENT_URI;
                break;

            // Local music rows default addedtime and lastmotifytime.
            case 13:
            case 14:
                tableName = "localmusic";
                if (!values.containsKey("addedtime"))
                    values.put("addedtime", System.currentTimeMillis());
                if (!values.containsKey("lastmotifytime"))
                    values.put("lastmotifytime", System.currentTimeMillis());
                returnUri = LocalMusicTable.CONTENT_URI;
                break;

            case 15:
            case 16:
                tableName = "kugou_playlist_operate";
                if (!values.containsKey("addtime"))
                    values.put("addtime", System.currentTimeMillis());
                if (!values.containsKey("updatetime"))
                    values.put("updatetime", System.currentTimeMillis());
                returnUri = PlaylistOperateTable.contentUri;
                break;

            // The channel, avatar, offset and video download tables accept only their table code
            // here. Their numbered codes 21, 23, 25 and 27 reach the default and throw.
            case 20:
                tableName = "kugou_channellists";
                if (!values.containsKey("add_date"))
                    values.put("add_date", startTime);
                if (!values.containsKey("modified_date"))
                    values.put("modified_date", startTime);
                returnUri = ProviderContract.ChannelLists.contentUri;
                break;

            case 22:
                tableName = "kugou_full_screen_avatar";
                if (!values.containsKey("add_date"))
                    values.put("add_date", startTime);
                if (!values.containsKey("modified_date"))
                    values.put("modified_date", startTime);
                returnUri = ProviderContract.FullScreenAvatar.contentUri;
                break;

            case 24:
                tableName = "kugou_lyr_offsets";
                if (!values.containsKey("add_date"))
                    values.put("add_date", startTime);
                if (!values.containsKey("modified_date"))
                    values.put("modified_date", startTime);
                returnUri = ProviderContract.LyrOffsets.contentUri;
                break;

            case 26:
                tableName = "kugou_mv_download";
                if (!values.containsKey("add_date"))
                    values.put("add_date", startTime);
                if (!values.containsKey("modified_date"))
                    values.put("modified_date", startTime);
                returnUri = ProviderContract.MvDownloads.contentUri;
                break;

            // From here on most tables take the values unchanged; only video info and local audio
            // programs still get time defaults.
            case 30:
            case 31:
                tableName = "music_hunter_record";
                returnUri = MusicHunterTable.CONTENT_URI;
                break;

            case 32:
            case 33:
                tableName = "localalbum";
                returnUri = LocalAlbumTable.CONTENT_URI;
                break;

            case 34:
            case 35:
                tableName = "toptenthousand";
                returnUri = TopTenThousandTable.contentUri;
                break;

            case 36:
            case 37:
                tableName = "lyriclist";
                returnUri = LyricListTable.CONTENT_URI;
                break;

            case 38:
            case 39:
                tableName = "mvinfo";
                if (!values.containsKey("add_date"))
                    values.put("add_date", System.currentTimeMillis());
                if (!values.containsKey("modified_date"))
                    values.put("modified_date", System.currentTimeMillis());
                returnUri = MvInfoTable.CONTENT_URI;
                break;

            case 40:
            case 41:
                tableName = "errormusic";
                returnUri = ErrorMusicTable.CONTENT_URI;
                break;

            case 42:
            case 43:
                tableName = "player_cd_ad";
                returnUri = PlayerCdAdTable.CONTENT_URI;
                break;

            case 44:
            case 45:
                tableName = "recentplaylist";
                returnUri = RecentPlaylistTable.contentUri;
                break;

            case 46:
            case 47:
                tableName = "ugctask";
                returnUri = UgcTaskTable.CONTENT_URI;
                break;

            case 48:
            case 49:
                tableName = "audioclimax";
                returnUri = AudioClimaxTable.CONTENT_URI;
                break;

            case 50:
            case 51:
                tableName = "authorid";
                returnUri = AuthorIdContract.authorIdUri;
                break;

            case 52:
            case 53:
                tableName = "author_info";
                returnUri = AuthorInfoContract.authorInfoUri;
                break;

            case 54:
            case 55:
                tableName = "mv_recent";
                returnUri = MvRecentTable.CONTENT_URI;
                break;

            case 56:
            case 57:
                tableName = "album_avatar";
                returnUri = AlbumAvatarTable.albumAvatarUri;
                break;

            case 58:
            case 59:
                tableName = "recent_play_statistics";
                returnUri = RecentPlayStatisticsTable.CONTENT_URI;
                break;

            case 60:
            case 61:
                tableName = "localmusic_fee_status";
                returnUri = LocalMusicFeeStatusTable.CONTENT_URI;
                break;

            case 62:
            case 63:
                tableName = "personal_fm_setting_song_after_896";
                returnUri = PersonalFmSettingSongTable.CONTENT_URI;
                break;

            case 64:
            case 65:
                tableName = "musiczone";
                returnUri = MusicZoneTable.CONTENT_URI;
                break;

            case 66:
            case 67:
                tableName = "valid_local_recentplay";
                returnUri = ValidLocalRecentPlayTable.CONTENT_URI;
                break;

            case 68:
            case 69:
                tableName = "lyricscanstatus";
                returnUri = LyricScanStatusTable.CONTENT_URI;
                break;

            case 70:
            case 71:
                tableName = "musiczone_recommend";
                returnUri = MusicZoneRecommendTable.CONTENT_URI;
                break;

            case 72:
            case 73:
                tableName = "searchh5dao";
                returnUri = SearchH5Table.CONTENT_URI;
                break;

            case 74:
            case 75:
                tableName = "music_cloud";
                returnUri = MusicCloudTable.musicCloudUri;
                break;

            case 76:
            case 77:
                tableName = "fxavailablesongs";
                returnUri = FxAvailableSongsTable.CONTENT_URI;
                break;

            case 78:
            case 79:
                tableName = "personalrecommend";
                returnUri = PersonalRecommendTable.CONTENT_URI;
                break;

            case 80:
            case 81:
                tableName = "personalrecommendsong";
                returnUri = PersonalRecommendSongTable.baseUri;
                break;

            case 82:
            case 83:
                tableName = "fee_listen_part";
                returnUri = FeeListenPartTable.CONTENT_URI;
                break;

            case 84:
            case 85:
                tableName = AudiobookListenTable.tableName;
                returnUri = AudiobookListenTable.tableUri;
                break;

            case 86:
            case 87:
                tableName = "intelligent_match";
                returnUri = IntelligentMatchTable.baseUri;
                break;

            case 88:
            case 89:
                tableName = "blue_ad";
                returnUri = BlueAdTable.baseUri;
                break;

            case 90:
            case 91:
                tableName = "localfolder";
                returnUri = LocalFolderTable.baseUri;
                break;

            case 92:
            case 93:
                tableName = "program_follow_list";
                returnUri = ProgramFollowTable.followListUri;
                break;

            case 94:
            case 95:
                tableName = "short_video_history";
                returnUri = ShortVideoHistoryTable.baseUri;
                break;

            case 96:
            case 97:
                tableName = "cpm_dialog_history";
                returnUri = CpmDialogHistoryTable.baseUri;
                break;

            case 98:
            case 99:
                tableName = "program_recentplay";
                returnUri = ProgramRecentPlayTable.CONTENT_URI;
                break;

            case 100:
            case 101:
                tableName = "program_chapter_info";
                returnUri = ProgramChapterInfoTable.CONTENT_URI;
                break;

            case 102:
            case 103:
                tableName = "searchrecommend";
                returnUri = SearchRecommendTable.CONTENT_URI;
                break;

            case 104:
            case 105:
                tableName = "searchhistory";
                returnUri = SearchHistoryTable.CONTENT_URI;
                break;

            case 106:
            case 107:
                tableName = "music_zone_cache";
                returnUri = MusicZoneCacheTable.CONTENT_URI;
                break;

            case 108:
            case 109:
                tableName = "splash_show_log";
                returnUri = SplashShowLogTable.CONTENT_URI;
                break;

            case 110:
            case 111:
                tableName = "fee_cache_expiration";
                returnUri = FeeCacheExpirationColumns.CONTENT_URI;
                break;

            case 112:
            case 113:
                tableName = "online_horn";
                returnUri = OnlineHornTable.CONTENT_URI;
                break;

            case 114:
            case 115:
                tableName = "download_font";
                returnUri = DownloadFontTable.CONTENT_URI;
                break;

            case 116:
            case 117:
                tableName = "task_sys_info";
                returnUri = TaskMetricsTable.CONTENT_URI;
                break;

            // Local audio program rows get the same two time columns as local music rows.
            case 118:
            case 119:
                tableName = "program_localaudio";
                if (!values.containsKey("addedtime"))
                    values.put("addedtime", System.currentTimeMillis());
                if (!values.containsKey("lastmotifytime"))
                    values.put("lastmotifytime", System.currentTimeMillis());
                returnUri = LocalAudioProgramTable.baseUri;
                break;

            case 120:
            case 121:
                tableName = "program_info_list";
                returnUri = ProgramInfoTable.infoListUri;
                break;

            case 122:
            case 123:
                tableName = "singershare";
                returnUri = SingerShareTable.CONTENT_URI;
                break;

            case 124:
            case 125:
                tableName = "collect_special_play";
                returnUri = CollectSpecialPlayTable.CONTENT_URI;
                break;

            case 126:
            case 127:
                tableName = "program_fee_status";
                returnUri = ProgramFeeStatusTable.baseUri;
                break;

            case 128:
            case 129:
                tableName = "shortvideored";
                returnUri = ShortVideoRedTable.CONTENT_URI;
                break;

            case 130:
            case 131:
                tableName = "localplaylist";
                returnUri = LocalPlaylistTable.CONTENT_URI;
                break;

            case 132:
            case 133:
                tableName = "localfileplaylist";
                returnUri = LocalFilePlaylistTable.CONTENT_URI;
                break;

            case 134:
            case 135:
                tableName = "video_rec_statis";
                returnUri = VideoRecStatisContract.videoRecUri;
                break;

            case 136:
            case 137:
                tableName = "zhuangji_ad_show_log";
                returnUri = AdShowLogTable.CONTENT_URI;
                break;

            case 138:
            case 139:
                tableName = "zh_convert";
                returnUri = ZhConvertContract.CONTENT_URI;
                break;

            case 140:
            case 141:
                tableName = "short_video_rec_statis";
                returnUri = ShortVideoRecStatisTable.CONTENT_URI;
                break;

            case 142:
            case 143:
                tableName = "radio_music_recentplay";
                returnUri = RadioRecentPlayTable.BASE_URI;
                break;

            case 144:
            case 145:
                tableName = "limit_time_task";
                returnUri = LimitTimeTaskColumns.baseUri;
                break;

            case 146:
            case 147:
                tableName = "singer_info";
                returnUri = SingerInfoTable.CONTENT_URI;
                break;

            case 148:
            case 149:
                tableName = "follow_task_singer";
                returnUri = FollowTaskSingerTable.CONTENT_URI;
                break;

            case 150:
            case 151:
                tableName = "program_rec_statis";
                returnUri = ProgramRecStatisTable.baseUri;
                break;

            case 152:
            case 153:
                tableName = "lyricscore";
                returnUri = LyricScoreTable.BASE_URI;
                break;

            case 154:
            case 155:
                tableName = "ai_read_record";
                returnUri = AIReadRecordTable.recordsUri;
                break;

            case 156:
            case 157:
                tableName = "svccplayrate";
                returnUri = PlayRateContract.baseUri;
                break;

            case 158:
            case 159:
                tableName = "link_identify_paste_record";
                returnUri = PlayerStateCallback.CONTENT_URI;
                break;

            case 160:
            case 161:
                tableName = "program_tags_info";
                returnUri = ProgramTagsTable.baseUri;
                break;

            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }

        // If the insert returns -1, the returned URI ends in -1; no null is returned to signal
        // failure.
        long rowId1 = dbHelper.getWritableDatabase().insert(tableName,
                null, values);
        return ContentUris.withAppendedId(returnUri, rowId1);
    }







  /**
   * Queries the table chosen by the URI code on the writable database. A numbered code appends
   * "AND _id=<id>" after the caller's selection; for example, code 4 with id 4 and selection
   * "type=1" gives "type=1 AND _id=4", the reverse order of update and delete. Codes 20 to 27 sort
   * by a default column when no order is given. Codes 28 and 29 begin and end a transaction and
   * return null; 17 to 19 and unknown codes throw.
   */
  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    int type = uriMatcher.match(uri);
    String whereClause = selection;
    // Most tables use the caller's order; a few fall back to a default column when none is given.
    String orderBy = sortOrder;
    String table;
    switch (type) {
      // Cases 1 to 16 pair each table code with its numbered code, as registered in the static
      // block.
      case 1:
        table = "kugou_songs";
        break;
      case 2:
        table = "kugou_songs";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 3:
        table = "kugou_playlists";
        break;
      case 4:
        table = "kugou_playlists";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 5:
        table = "recentplay";
        break;
      case 6:
        table = "recentplay";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 7:
        table = "playlistsong";
        break;
      case 8:
        table = "playlistsong";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 9:
        table = "listencache";
        break;
      case 10:
        table = "listencache";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 11:
        table = "downloadtask";
        break;
      case 12:
        table = "downloadtask";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 13:
        table = "localmusic";
        break;
      case 14:
        table = "localmusic";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 15:
        table = "kugou_playlist_operate";
        break;
      case 16:
        table = "kugou_playlist_operate";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      // Codes 17 to 19 are never registered and share the default's exception, whose message also
      // names the matched code.
      case 17:
      case 18:
      case 19:
      default:
        throw new IllegalArgumentException("Unknown Uri: " + uri + " matcher" + uriMatcher.match(uri));
      case 20:
        table = "kugou_channellists";
        orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
        break;
      case 21:
        table = "kugou_channellists";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
        break;
      case 22:
        table = "kugou_full_screen_avatar";
        // The avatar table falls back to ordering by add_date; the channel, offset and video
        // download tables fall back to _id.
        orderBy = TextUtils.isEmpty(sortOrder) ? "add_date" : sortOrder;
        break;
      case 23:
        table = "kugou_full_screen_avatar";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        orderBy = TextUtils.isEmpty(sortOrder) ? "add_date" : sortOrder;
        break;
      case 24:
        table = "kugou_lyr_offsets";
        orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
        break;
      case 25:
        table = "kugou_lyr_offsets";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
        break;
      case 26:
        table = "kugou_mv_download";
        orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
        break;
      case 27:
        table = "kugou_mv_download";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
        break;
      // Code 28 begins a transaction on the database field opened in onCreate and returns no
      // cursor. A caller must follow it with code 29, which ends the transaction; nothing here
      // marks it successful.
      case 28:
        database.beginTransaction();
        return null;
      case 29:
        database.endTransaction();
        return null;
      case 30:
        table = "music_hunter_record";
        break;
      case 31:
        table = "music_hunter_record";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 32:
        table = "localalbum";
        break;
      case 33:
        table = "localalbum";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 34:
        table = "toptenthousand";
        break;
      case 35:
        table = "toptenthousand";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 36:
        table = "lyriclist";
        break;
      case 37:
        table = "lyriclist";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 38:
        table = "mvinfo";
        break;
      case 39:
        table = "mvinfo";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 40:
        table = "errormusic";
        break;
      case 41:
        table = "errormusic";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 42:
        table = "player_cd_ad";
        break;
      case 43:
        table = "player_cd_ad";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 44:
        table = "recentplaylist";
        break;
      case 45:
        table = "recentplaylist";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 46:
        table = "ugctask";
        break;
      case 47:
        table = "ugctask";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 48:
        table = "audioclimax";
        break;
      case 49:
        table = "audioclimax";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 50:
        table = "authorid";
        break;
      case 51:
        table = "authorid";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 52:
        table = "author_info";
        break;
      case 53:
        table = "author_info";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 54:
        table = "mv_recent";
        break;
      case 55:
        table = "mv_recent";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 56:
        table = "album_avatar";
        break;
      case 57:
        table = "album_avatar";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 58:
        table = "recent_play_statistics";
        break;
      case 59:
        table = "recent_play_statistics";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 60:
        table = "localmusic_fee_status";
        break;
      case 61:
        table = "localmusic_fee_status";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 62:
        table = "personal_fm_setting_song_after_896";
        break;
      case 63:
        table = "personal_fm_setting_song_after_896";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 64:
        table = "musiczone";
        break;
      case 65:
        table = "musiczone";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 66:
        table = "valid_local_recentplay";
        break;
      case 67:
        table = "valid_local_recentplay";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 68:
        table = "lyricscanstatus";
        break;
      case 69:
        table = "lyricscanstatus";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 70:
        table = "musiczone_recommend";
        break;
      case 71:
        table = "musiczone_recommend";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 72:
        table = "searchh5dao";
        break;
      case 73:
        table = "searchh5dao";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 74:
        table = "music_cloud";
        break;
      case 75:
        table = "music_cloud";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 76:
        table = "fxavailablesongs";
        break;
      case 77:
        table = "fxavailablesongs";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 78:
        table = "personalrecommend";
        break;
      case 79:
        table = "personalrecommend";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 80:
        table = "personalrecommendsong";
        break;
      case 81:
        table = "personalrecommendsong";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 82:
        table = "fee_listen_part";
        break;
      case 83:
        table = "fee_listen_part";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 84:
        table = AudiobookListenTable.tableName;
        break;
      case 85:
        table = AudiobookListenTable.tableName;
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 86:
        table = "intelligent_match";
        break;
      case 87:
        table = "intelligent_match";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 88:
        table = "blue_ad";
        break;
      case 89:
        table = "blue_ad";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 90:
        table = "localfolder";
        break;
      case 91:
        table = "localfolder";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 92:
        table = "program_follow_list";
        break;
      case 93:
        table = "program_follow_list";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 94:
        table = "short_video_history";
        break;
      case 95:
        table = "short_video_history";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 96:
        table = "cpm_dialog_history";
        break;
      case 97:
        table = "cpm_dialog_history";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 98:
        table = "program_recentplay";
        break;
      case 99:
        table = "program_recentplay";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 100:
        table = "program_chapter_info";
        break;
      case 101:
        table = "program_chapter_info";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 102:
        table = "searchrecommend";
        break;
      case 103:
        table = "searchrecommend";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 104:
        table = "searchhistory";
        break;
      case 105:
        table = "searchhistory";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 106:
        table = "music_zone_cache";
        break;
      case 107:
        table = "music_zone_cache";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 108:
        table = "splash_show_log";
        break;
      case 109:
        table = "splash_show_log";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 110:
        table = "fee_cache_expiration";
        break;
      case 111:
        table = "fee_cache_expiration";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 112:
        table = "online_horn";
        break;
      case 113:
        table = "online_horn";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 114:
        table = "download_font";
        break;
      case 115:
        table = "download_font";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 116:
        table = "task_sys_info";
        break;
      case 117:
        table = "task_sys_info";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 118:
        table = "program_localaudio";
        break;
      case 119:
        table = "program_localaudio";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 120:
        table = "program_info_list";
        break;
      case 121:
        table = "program_info_list";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 122:
        table = "singershare";
        break;
      case 123:
        table = "singershare";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 124:
        table = "collect_special_play";
        break;
      case 125:
        table = "collect_special_play";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 126:
        table = "program_fee_status";
        break;
      case 127:
        table = "program_fee_status";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 128:
        table = "shortvideored";
        break;
      case 129:
        table = "shortvideored";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 130:
        table = "localplaylist";
        break;
      case 131:
        table = "localplaylist";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 132:
        table = "localfileplaylist";
        break;
      case 133:
        table = "localfileplaylist";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 134:
        table = "video_rec_statis";
        break;
      case 135:
        table = "video_rec_statis";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 136:
        table = "zhuangji_ad_show_log";
        break;
      case 137:
        table = "zhuangji_ad_show_log";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 138:
        table = "zh_convert";
        break;
      case 139:
        table = "zh_convert";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 140:
        table = "short_video_rec_statis";
        break;
      case 141:
        table = "short_video_rec_statis";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 142:
        table = "radio_music_recentplay";
        break;
      case 143:
        table = "radio_music_recentplay";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 144:
        table = "limit_time_task";
        break;
      case 145:
        table = "limit_time_task";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 146:
        table = "singer_info";
        break;
      case 147:
        table = "singer_info";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 148:
        table = "follow_task_singer";
        break;
      case 149:
        table = "follow_task_singer";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 150:
        table = "program_rec_statis";
        break;
      case 151:
        table = "program_rec_statis";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 152:
        table = "lyricscore";
        break;
      case 153:
        table = "lyricscore";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 154:
        table = "ai_read_record";
        break;
      case 155:
        table = "ai_read_record";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 156:
        table = "svccplayrate";
        break;
      case 157:
        table = "svccplayrate";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 158:
        table = "link_identify_paste_record";
        break;
      case 159:
        table = "link_identify_paste_record";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 160:
        table = "program_tags_info";
        break;
      case 161:
        table = "program_tags_info";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
    }

    // groupBy and having are always null. Projection, arguments and order go straight to the
    // database query.
    return dbHelper.getWritableDatabase().query(table, projection, whereClause, selectionArgs, null, null, orderBy);
  }

  /**
   * Copies every row of a main-database table into the same-named table of the attached newdb
   * database, reading and writing the listed columns in the same order. Example: ("t",
   * {"_id","path"}) runs "insert into newdb.t(_id,path)  select _id,path from t". Both tables must
   * have every listed column.
   */
  private static void copyTableToNewDb(DatabaseWrapper newDb, String tableName, String selectparam[]) {
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < selectparam.length; i++) {
      if (i == selectparam.length - 1) {
        buffer.append(selectparam[i]);
      } else {
        buffer.append(selectparam[i]);
        buffer.append(",");
      }
    }
    String sql = ("insert into newdb." + tableName + "(" + buffer.toString() + ")  select " + buffer.toString() + " from " + tableName);
    newDb.execSQL(sql);
  }

  /**
   * Works like copyTableToNewDb but pairs source and target columns by position, and refuses
   * arrays of different length. Example: from {"songId"} and to {"musicId"} copy the v6 songId
   * values into newdb's musicId column.
   */
  private static void initNewDbData(DatabaseWrapper newDb, String tableName, String selectparam[], String selectValues[]) {
    if (selectparam == null || selectValues == null || (selectparam.length != selectValues.length))
      throw new IllegalArgumentException("initNewDBDate arr incorrect");

    StringBuffer values = new StringBuffer();
    StringBuffer colums = new StringBuffer();

    for (int i = 0; i < selectparam.length; i++) {
      if (i == selectparam.length - 1) {
        colums.append(selectparam[i]);
        values.append(selectValues[i]);
      } else {
        colums.append(selectparam[i]);
        colums.append(",");

        values.append(selectValues[i]);
        values.append(",");
      }
    }
    // Source columns come from selectparam, target columns in newdb from selectValues.
    String sql = ("insert into newdb." + tableName + "(" + values.toString() + ")  select " + colums.toString() + " from " + tableName);
    newDb.execSQL(sql);
  }
}

