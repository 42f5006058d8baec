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
import com.zaltatro.android.download.DownloadManager2;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.database.BaseDataProvider;
import com.zaltatro.common.filemanager.FileHolderUtils;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.service.util.FileHashUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.framework.database.contract.SongColumns;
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
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.database.contract.ProviderContract;
import com.zaltatro.framework.download.DownloadFile;
import com.zaltatro.framework.mymusic.cloudtool.FixMusicManager;
import org.sqlite.database.sqlite.SQLiteConstraintException;
import android.content.ContentUris;
import android.net.Uri;
import com.zaltatro.framework.database.program.AudiobookListenTable;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.framework.database.wrapper.DatabaseHelperWrapper;




public class DatabaseProvider extends BaseDataProvider
{
	/**
	 * Cached hash for one file path. flag records whether that hash has already been written back
	 * through updateHashValue.
	 */
	private static class CacheEntry
	{
		String text;
		boolean flag;
	}
	private DatabaseWrapper database = null;
	private DatabaseHelperV7 dbHelper;
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private static Map<String, CacheEntry> entries;
	private static Set<String> nameSet;
	private static long hashCalcTime;
	private Context context;
	public static void upgradeV6ToV7(boolean v6deleted)
	{
		long startTime = System.currentTimeMillis();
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
			v6path.append("/data/data/" + KGCommonApplication.getContext().getPackageName() + "/databases/");
			v6path.append("kugou_music_phone_v6.db");

			// Skips the upgrade when the v7 file already exists, unless v6deleted forces it to run
			// again.
			if ((new LocalFile("/data/data/" + packageName + "/databases/kugou_music_phone_v7.db")).exists() && !v6deleted)
				return;

			File v6db = new LocalFile(v6path.toString());
			if(v6db.exists()){

				new DatabaseHelperV6(KGCommonApplication.getContext()).getWritableDatabase().close();

				if (DebugLog.isDebug)
					DebugLog.info("databaseV7", "KugouSongProvider onCreat");
				DatabaseWrapper mDB = DatabaseHelperV7.getHelper(KGCommonApplication.getContext()).getWritableDatabase();

				// These four v7 tables are emptied through the v7 helper's own connection, outside
				// the later transaction, so rows copied from v6 cannot collide with existing ones.
				// The deletes stay in effect even if the copy is rolled back.
				mDB.delete("kugou_channellists", null, null);

				mDB.delete("kugou_full_screen_avatar", null, null);

				mDB.delete("kugou_lyr_offsets", null, null);

				mDB.delete("kugou_mv_download", null, null);


				v6 = DatabaseWrapper.open(v6db.getPath(),null,3,SqlMonitor.getDefault());

				// From here on, unqualified table names refer to the v6 file and the newdb prefix
				// refers to the v7 file.
				v6.execSQL("attach database '"+KGCommonApplication.getContext().getDatabasePath("kugou_music_phone_v7.db")+"' as newdb");//对要迁移的表进行attach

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

				String[] mv_download_cloumns = {"_id","fileName","filePath",
						"mvHash","singer","mvBitrate",
						"add_date","modified_date"};


				long t1, t2;
				// The result of preCalculateHashValues is not checked. Any path still lacking a
				// cached hash is hashed inline by tryInsertSong inside the transaction.
				t1 = System.currentTimeMillis();
				// preCalHashValue befor beginTransaction
				preCalculateHashValues(v6);
				DebugLog.info("BLUE-dbup", "preCalculateHashValue time cost " + (t1 - startTime));
				// Everything from here to setTransactionSuccessful runs in one transaction on the
				// v6 connection, and that transaction also covers writes into the attached newdb.
				// Any exception skips setTransactionSuccessful, so the endTransaction in finally
				// rolls all of it back.
				v6.beginTransaction();
				copyTableToNewDb(v6,"kugou_channellists",channellist_cloumns);
				copyTableToNewDb(v6,"kugou_full_screen_avatar",avatar_cloumns);
				copyTableToNewDb(v6,"kugou_lyr_offsets",offsets_cloumns);
				copyTableToNewDb(v6,"kugou_mv_download",mv_download_cloumns);
				t2 = System.currentTimeMillis();
				if (DebugLog.isDebug)
					DebugLog.info("BLUE-dbup", "init time cost " + (t2 - t1));
				t1 = t2;

				restoreSongTable(v6);
				t2 = System.currentTimeMillis();
				DebugLog.info("BLUE-dbup", "restoreSongTable time cost " + (t2 - t1));
				t1 = t2;

				restoreDownloadTable(v6);
				t2 = System.currentTimeMillis();
				DebugLog.info("BLUE-dbup", "restoreDownloadTable time cost " + (t2 - t1));
				t1 = t2;
				// restorePlaylistOperateTable must stay last, because it remaps song ids by
				// looking up rows that the earlier restores insert into newdb.kugou_songs.
				restorePlaySongs(v6);
				restorePlaylistTable(v6);
				t2 = System.currentTimeMillis();
				DebugLog.info("BLUE-dbup", "restorePlaylistTable time cost " + (t2 - t1));
				t1 = t2;

				restorePlaylistSongTable(v6);
				t2 = System.currentTimeMillis();
				DebugLog.info("BLUE-dbup", "restorePlaylistSongTable time cost " + (t2 - t1));
				t1 = t2;

				restorePlaylistOperateTable(v6);
				t2 = System.currentTimeMillis();
				DebugLog.info("BLUE-dbup", "restorePlaylistOperateTable time cost " + (t2 - t1));

				v6.setTransactionSuccessful();
				IntentFilter mFilter = new IntentFilter();
				mFilter.addAction("com.zaltatro.android.action.ACTION_UPGRADE_DB_FINISH");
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
			if (v6 != null)
			{
				v6.endTransaction();
			}
			DebugLog.info("BLUE-dbup", "upgrade v6ToV7 end total time cost " + (System.currentTimeMillis() - startTime) + ", hash calculation time cost is "
					+ hashCalcTime);
		}
	}
	private static void addHashKey(String key)
	{
		if (TextUtils.isEmpty(key))
			return;
		// Keys are lower-cased so that hash matching ignores case, and empty keys are never
		// stored.
		nameSet.add(key.toLowerCase());
	}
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
	private static boolean containsHashKey(String key)
	{
		if (TextUtils.isEmpty(key))
			return false;
		return nameSet.contains(key.toLowerCase());
	}
	private static CacheEntry getCacheEntry(String path)
	{
		if (TextUtils.isEmpty(path))
		{
			return null;
		}
		// The lower-cased lookup matches the lower-cased keys written by putHashCache.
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
				// Null entries are skipped, while entries with an empty path count as missing.
				if (music == null || !TextUtils.isEmpty(music.getFilePath()) && new LocalFile(music.getFilePath()).exists())
				{
					continue;
				}
				missing.add(music);
			}
			if (missing.size() > 0)
			{
				long[] fileIds = new long[missing.size()];
				for (int i = 0; i < missing.size(); i++)
				{
					fileIds[i] = missing.get(i).getFileId();
				}
				// The same file ids are removed from the file holders, the local music table and
				// the download tasks.
				FileHolderUtils.removeFiles(fileIds);
				LocalMusicDao.deleteLocalMusicByFileIds(fileIds);
				DownloadTaskDao.deleteDownloadTaskByFileIds(fileIds);
			}
		}
	}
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
	private static void restorePlaylistOperateTable(DatabaseWrapper db)
	{
		if (DebugLog.isDebug)
		{
			DebugLog.info("BLUE-dbup", "restorePlaylistOperateTable");
		}
		String[] from = {"_id","type","songId",
				"localListId","serverListId","playlistName",
				"hashValue","duration","size","weight",
				"bitrate","displayName","extname","fileID",
				"listVersion","add_date","modified_date","useraccount",
				"status"};
		// from and to are paired by index, so both arrays must keep the same length and order. The
		// pairing renames songId to musicId and renames the two date columns.
		String[] to = {"_id","type","musicId",
				"localListId","serverListId","playlistName",
				"hashValue","duration","size","weight",
				"bitrate","displayName","extname","fileID",
				"listVersion","addtime","updatetime","useraccount",
				"status"
		};

		initNewDbData(db, "kugou_playlist_operate", from, to);

		// Each v6 song id is replaced by the id of the first v7 song sharing its hash in any of
		// the four hash columns. Rows with no match keep the old id.
		Cursor c = db.rawQuery("select songId from kugou_playlist_operate where songId is not null and songId <> 0", null);
		long oldId, newId;

		if (c != null)
		{
			c.moveToFirst();
			while (!c.isAfterLast())
			{
				// Reading with getInt assumes the v6 ids fit in an int.
				oldId = c.getInt(0);

				Cursor cc = db.rawQuery("select * from kugou_songs where _id = " + oldId, null);
				List<KGSong> songs = KGSongDao.getSimpleKGSongListForCursor(cc, "");

				if (songs != null && songs.size() == 1)
				{
					String hash = songs.get(0).getHash();

					String where = TableNames.getHashColumn() + " = ? OR ";
					where += "m4a_hash = ? OR ";
					where += "hash_320 = ? OR ";
					where += "sq_hash = ?";
					Cursor cursor = db.rawQuery("select * from newdb.kugou_songs where " + where, new String[]{hash, hash, hash, hash});
					List<KGMusic> nsongs = KGMusicDao.getKGMusicFromCursor(cursor);

					if (nsongs != null && nsongs.size() > 0)
					{
						newId = nsongs.get(0).getId();
						String oldWhere = "musicId =? ";
						String[] whereVals = {String.valueOf(oldId)};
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
	private static void restorePlaylistSongTable(DatabaseWrapper db)
	{
		if (DebugLog.isDebug)
		{
			DebugLog.info("BLUE-dbup", "restorePlaylistSongTable");
		}

		Cursor cursor = db.rawQuery("select * from kugou_playlists", null);
		List<Playlist> playlists = KGPlayListDao.getPlaylistsFromCursor(cursor, false);
		cursor.close();
		if (playlists == null)
		{
			Log.e("BLUE-dbup", "got empty playlists in v6 db");
			return;
		}

		for (Playlist pls : playlists)
		{
			int plsId = pls.getListId();
			cursor = db.rawQuery("select * from kugou_playlist_songs where playlistid = " + plsId, null);

			long playlistId = plsId;
			List<KGSong> songs = PlaylistSongDao.getSongsFromCursor(cursor, playlistId, "");
			cursor.close();

			// Songs of playlist 2 are read but never migrated.
			if (plsId == 2)
			{
				continue;
			}

			// Prevents a second playlistsong row when several v6 songs resolve to the same v7
			// song. An id is recorded only after its insert succeeds.
			Set<Long> insertedIds = new HashSet<Long>();

			for (KGSong s : songs)
			{
				if (pls.getPermission() == 1 && !TextUtils.isEmpty(s.getFilePath()) && s.getSourceKind() == 2)
				{
					// The file row has to exist before findFileId runs below, so it is inserted
					// first.
					ContentValues fileV = buildSongValues(s);
					db.insert("file", null, fileV);
				}
				s.setProgress(100);

				long songId = insertSong(db, s);
				// Songs that get no v7 id are left out of the playlist entirely.
				if (songId <= 0)
				{
					DebugLog.debug("BLUE-dbup", "insert music line failed, might because no hash value and no filepath, " + s.getSongName());
					continue;
				}

				if (!insertedIds.contains(songId))
				{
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

				if (pls.getPermission() == 1 && !TextUtils.isEmpty(s.getFilePath())
						&& (s.getSourceKind() == 2 || s.getOwnerType() == 0))
				{
					long fileId = findFileId(s.getFilePath(), db);
					if (songId > 0 && fileId > 0)
					{
						ContentValues holderV = buildHolderValues(fileId, FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getType(), DownloadManager2.getFolder(playlistId));
						db.insert("file_holder", null, holderV);

						if (s.getSourceKind() == 2)
						{
							String hash = s.getHash();
							long fileSize = s.getFileSize();
							// Source type 2 takes the m4a hash and size, type 3 takes the 320 hash
							// and size, and any other type takes the standard hash and size.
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
								fileSize = s.getHash320Size();
								break;
							}
							ContentValues stateV = buildDownloadStateValues(s.getHash(), hash, s.getSourceType(), fileId, true, fileSize);
							db.insert("file_downloading", null, stateV);
						}
					}
				}
			}
		}
	}
	private static boolean preCalculateHashValues(DatabaseWrapper db)
	{
		List<String> paths = new ArrayList<String>();

		// Only rows with a path but no hash need hashing. DISTINCT makes a file that sits in
		// several playlists get hashed once.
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
				DebugLog.error(e);
			}
		}

		HashCalcTask.setFilePaths(paths);

		ExecutorService executor = Executors.newCachedThreadPool();
		// For example, 1 core gives 3 tasks and 8 cores give 10. The cached pool gives each task
		// its own thread.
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
			executor.execute(HashCalcTask.create());
		}
		// shutdown does not stop running tasks. If the 10-minute wait runs out, they keep running
		// and this method returns false.
		executor.shutdown();

		if (DebugLog.isDebug)
		{
			DebugLog.debug("BLUE-dbup", "preCalculateHashValue shutdown is called");
		}
		try
		{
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
	private static long insertSong(DatabaseWrapper db, KGSong song)
	{
		return tryInsertSong(db, song, true);
	}
	private static long tryInsertSong(DatabaseWrapper db, KGSong song, boolean allowFilePathSearch)
	{
		String hash = null;
		// Returns -1 when the song has neither a hash nor a path.
		if (song == null || (TextUtils.isEmpty(song.getHash()) && TextUtils.isEmpty(song.getFilePath())))
		{
			return -1;
		}
		// With allowFilePathSearch false, a song without a hash is never hashed from its file. It
		// is matched by its other hashes or inserted as new.
		if (TextUtils.isEmpty(song.getHash()) && allowFilePathSearch)
		{
			if (!TextUtils.isEmpty(song.getFilePath()))
			{
				File v7f = new LocalFile(song.getFilePath());
				if (v7f.exists())
				{
					boolean isDbUpdated = false;
					CacheEntry e = getCacheEntry(song.getFilePath());
					if (e != null)
					{
						hash = e.text;
						isDbUpdated = e.flag;
					}
					if (TextUtils.isEmpty(hash))
					{
						long t1, t2;
						t1 = System.currentTimeMillis();
						// An embedded hash is preferred, and the whole file is hashed only when
						// none is found.
						if (FileUtils2.hasEmbeddedHash(song.getFilePath()))
						{
							hash = FileUtils2.readEmbeddedHash(song.getFilePath());
						}
						if (TextUtils.isEmpty(hash))
						{
							hash = FileHashUtil.getFileHash(v7f.getPath());
						}
						t2 = System.currentTimeMillis();
						hashCalcTime += (t2 - t1);
						if (!TextUtils.isEmpty(hash))
						{
							putHashCache(song.getFilePath(), hash, true);
							updateHashValue(db, hash, song.getFilePath());
						}
					}
					else
					{
						DebugLog.info("BLUE-dbup", "tryInsert: hit filepath hashvalue cache: " + song.getFilePath() + " isDbUpdated? " + isDbUpdated);
						// On a cache hit whose hash has not yet been written, it is written once
						// here and marked, so later hits skip the update.
						if (!isDbUpdated)
						{
							putHashCache(song.getFilePath(), hash, true);
							updateHashValue(db, hash, song.getFilePath());
						}
					}

					// A missing size is taken from the file's length.
					if (song.getFileSize() <= 0)
					{
						song.setFileSize(v7f.length());
					}
				}
			}

			if (TextUtils.isEmpty(hash))
			{
				return -1;
			}
			else
			{
				song.setHash(hash);
			}
		}
		hash = song.getHash();

		// An existing v7 row is searched only when one of the song's hashes is already in nameSet.
		// Otherwise the song is inserted as a new row.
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

		if (TextUtils.isEmpty(hash))
		{
			return insertNewSong(db, song);
		}
		else
		{
			String where = TableNames.getHashColumn() + " = ? OR ";
			where += "hash_320 = ? OR ";
			where += "sq_hash = ?";

			Cursor c = db.rawQuery("select * from newdb.kugou_songs where " + where, new String[]{hash, hash, hash});

			List<KGMusic> songsInV7 = KGMusicDao.getKGMusicFromCursor(c);
			if (songsInV7 == null || songsInV7.size() == 0)
			{
				if (DebugLog.isDebug)
				{
					DebugLog.debug("BLUE-dbup", "database does not contain a music with this hash " + hash + " wtf!");
				}

				// The hash is known but no v7 row holds it, so -1 tells the caller to skip the
				// song.
				return -1;
			}
			else
			{
				if (songsInV7.size() > 1)
				{
					if (DebugLog.isDebug)
					{
						DebugLog.debug("BLUE-dbup", "database containes more than one record with this hash " + hash);
					}
				}

				// When several rows match, only the first one is merged.
				return mergeAndUpdate(db, songsInV7.get(0), song.getKGMusic());
			}
		}
	}

  private DatabaseHelperV7 dbHelper;

  private static void updateHashValue(DatabaseWrapper db, String hash, String filePath)
  {
    ContentValues fileValues = new ContentValues();
    fileValues.put("musichash", hash);
    fileValues.put("filehash", hash);
    // Only rows with no file hash and no music hash are filled, so a hash already stored on a file
    // is never overwritten by this call.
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
        // The subquery finds the song linked to this file through localmusic, matching on filehash
        // and musichash equal to the new hash, so it only hits a file whose hashes were just set
        // above or already equalled it. LIMIT 1 picks one localmusic row if the file is shared.
        if (db.update("newdb.kugou_songs", songValues, "_id = (select songid from newdb.localmusic where " + "fileid in (select fileid from file where " + "filepath = ? and filehash = ? and musichash = ?) " + "LIMIT 1 )", new String[] { filePath, hash, hash }) == 1)
        {
          addHashKey(hash);
          if (DebugLog.isEnabled)
            DebugLog.info("BLUE-dbup", "update music hash value");
        }
      }
      catch (SQLiteConstraintException constraintException)
      {
        if (DebugLog.isEnabled)
          DebugLog.warn("BLUE-dbup", constraintException.getMessage() + " should not happen! " + hash);
        DebugLog.printStackTrace(constraintException);
      }
      return;
    }
    // A song with this hash already exists: point the file's local music at it and drop the duplicate
    long existingId = ((KGMusic)musicList.get(0)).getId();
    List fileMusicList = KGMusicDao.getKGMusicFromCursor(db.rawQuery("select * from newdb.kugou_songs where " + ("_id = (select songid from newdb.localmusic where " + "fileid in (select fileid from file where " + "filepath = ? and filehash = ? and musichash = ?) " + "LIMIT 1 )"), new String[] { filePath, hash, hash }));
    // The file has no linked song, so there is nothing to merge into the existing one.
    if ((fileMusicList == null) || (fileMusicList.size() <= 0))
      return;
    long duplicateId = ((KGMusic)fileMusicList.get(0)).getId();
    ContentValues localMusicValues = new ContentValues();
    localMusicValues.put("songid", Long.valueOf(existingId));
    // Every localmusic row that pointed at the file's own song is moved to the song that already
    // had the hash, so no link is left dangling by the delete below.
    int localMusicCount = db.update("newdb.localmusic", localMusicValues, "songid = " + duplicateId, null);
    if (localMusicCount > 0)
    {
      if (DebugLog.isEnabled)
        DebugLog.info("BLUE-dbup", localMusicCount + " locaMusics updated songid from " + duplicateId + " to " + existingId);
      // The duplicate song row is deleted only after at least one localmusic row was moved to the
      // existing song.
      if (db.delete("newdb.kugou_songs", "_id = " + duplicateId, (String[])null) > 0)
        if (DebugLog.isEnabled)
          DebugLog.info("BLUE-dbup", "deleted music record " + duplicateId);
    }
  }

  /**
   * Inserts an old-format song into the new song table. A non-positive row id means failure, and
   * the song's hashes are registered only when the insert succeeded.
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
   * Merges other into music and writes the result over music's row, keeping the higher version of
   * the two. It returns music's id whether or not the update succeeded.
   */
  private static long mergeAndUpdate(DatabaseWrapper db, KGMusic music, KGMusic other)
  {
    String oldHash = music.getHashValue();
    KGMusic merged = FixMusicManager.mergeMusicInfo(music, other);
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
      // If the merge changed the hash, file rows that pointed at the old music hash are moved to
      // the new one.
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
   * Clears the new-db playlist table before copying, so the copied rows are the only ones left.
   * The column list must exist in both tables.
   */
  private static void restorePlaylistTable(DatabaseWrapper db)
  {
    if (DebugLog.isEnabled)
      DebugLog.info("BLUE-dbup", "restorePlaylistTable");
    deleteTable(db, "kugou_playlists", true);
    String[] columns = { "_id", "name", "type", "create_type", "list_id", "weight", "version", "add_date", "modified_date", "status", "userAccount", "list_type", "list_create_userid", "list_create_listid", "list_create_username", "list_ico", "list_tags", "list_intro", "list_create_version", "list_create_source", "list_create_time", "list_fav_version", "list_musiclib_id" };
    copyTableToNewDb(db, "kugou_playlists", columns);
  }

  private static void restoreSongTable(DatabaseWrapper db)
  {
    // Only type 0 songs that are not deleted are restored; a NULL is_delete counts as not deleted.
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
        ContentValues fileValues = buildSongValues(song);
        long fileId = db.insert("file", null, fileValues);
        // A localmusic row is written whenever the song insert succeeds, even if the file insert
        // failed. The holder row needs a valid file id.
        long songId = tryInsertSong(db, song, false);
        if (songId > 0L)
        {
          ContentValues localMusicValues = buildSongFileValues(songId, fileId, song.getAddTime());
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

  private static void restorePlaySongs(DatabaseWrapper db)
  {
    if (DebugLog.isEnabled)
      DebugLog.info("databaseV7", "restorePlaySongs");
    StringBuffer queryBuffer = new StringBuffer();
    // Selects finished (state 5) music downloads with ext2 = 1; their files are marked as listen
    // holders.
    queryBuffer.append("SELECT * FROM ").append("kugou_download").append(" WHERE ").append("ext2").append("=").append(1).append(" AND ").append("state").append("= 5 ").append(" AND ").append("classid").append("=").append(1);
    String query = queryBuffer.toString();
    Cursor cursor = db.rawQuery(query, null);
    List<DownloadFile> downloadFiles = readDownloadFiles(cursor);
    for (DownloadFile downloadFile : downloadFiles)
    {
      String hash = downloadFile.getMusicHash();
      if (hash == null)
        hash = "";
      // Keys are read as hash, extension and an optional quality, split on "-". Without a third
      // part the quality comes from the quality text. A parse failure leaves quality at 0.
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
          // With no music hash and quality 0 or 1, the key's own hash stands in. For example, key
          // "abc-mp3-1" with an empty music hash gives hash "abc" and quality 1.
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
      // Rows that still have no hash are skipped, so no file or song rows are written for them.
      if (TextUtils.isEmpty(hash))
        continue;
      KGSong[] oldSongs = KGSongDao.getKGSongArrayForCursor(db.rawQuery("SELECT * FROM kugou_songs WHERE " + ProviderContract.Songs.getDatabaseName() + "=? AND quality=?", new String[] { hash, "" + quality }), "");
      long duration = 0L;
      long size;
      if ((oldSongs != null) && (oldSongs.length > 0) && (oldSongs[0] != null))
      {
        duration = oldSongs[0].getDuration();
        // The size comes from the old song's field for this quality. For a quality outside the
        // four known levels it is 0.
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
      // The download's total size is stored alongside the size taken from the old song.
      long fileId = db.insert("file", null, buildMusicFileValues(hash, keyHash, quality, extName, displayName, duration, size, downloadFile.getTotalSize()));
      Cursor songCursor = db.rawQuery("SELECT _id FROM newdb.kugou_songs WHERE " + TableNames.getHashColumn() + "=?", new String[] { hash });
      long songId;
      // An existing new-db song with this hash is reused. Otherwise the old kugou_songs row is
      // copied, or a minimal song is built from the file name and extension.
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
      // Holder and download-state rows are written only when both the file and the song were
      // stored.
      if ((fileId != -1L) && (songId != -1L))
      {
        db.insert("file_holder", null, buildFromEntity(fileId, FileHolderType.FILE_HOLDER_TYPE_LISTEN));
        db.insert("file_downloading", null, buildDownloadStateValues(hash, keyHash, quality, fileId, downloadFile.isCompleted(), downloadFile.getTotalSize()));
      }
    }
  }

  private static void restoreDownloadTable(DatabaseWrapper db)
  {
    if (DebugLog.isEnabled)
      DebugLog.info("databaseV7", "restoreDownloadTable");
    StringBuffer queryBuffer = new StringBuffer();
    // Selects unfinished downloads (state other than 5): music downloads whose path ends with the
    // download suffix, plus every classid 6 row.
    queryBuffer.append("SELECT * FROM ").append("kugou_download").append(" WHERE ").append("((ext2").append(" in (2,7,3)").append(" and ").append("classid = 1").append(" and ").append("filePath like '%" + StoragePaths.DOWNLOAD_FILE_SUFFIX + "' ").append(") or ").append("classid = 6").append(") and ").append("state != 5");
    List<DownloadFile> downloadFiles = readDownloadFiles(db.rawQuery(queryBuffer.toString(), null));
    for (DownloadFile downloadFile : downloadFiles)
    {
      // Rows with classid 6 have no music hash. They get a song made from the file name and a file
      // keyed by the download key.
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
          // Unfinished downloads are stored as not completed with size 0.
          db.insert("file_downloading", null, buildDownloadStateValues(hash, keyHash, quality, fileId, false, 0L));
          db.insert("newdb.downloadtask", null, buildDownloadTaskValues(hash, keyHash, quality, fileId, songId, false));
        }
      }
      else
      {
        String key = downloadFile.getKey();
        String filePath = downloadFile.getFilePath();
        String extension = StringUtils.getFileExtension(filePath);
        String displayName = StringUtils.getFileNameWithoutExt(filePath);
        int quality;
        // An extension containing m4a maps to quality 0, and anything else, including no
        // extension, to quality 1.
        if ((extension != null) && (extension.contains("m4a")))
          quality = 0;
        else
          quality = 1;
        long songId = db.insert("newdb.kugou_songs", null, buildSongValuesFromName(displayName));
        long fileId = db.insert("file", null, buildFileValues(key, extension, displayName));
        if ((songId != -1L) && (fileId != -1L))
        {
          db.insert("file_holder", null, buildFromEntity(fileId, FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD));
          db.insert("file_downloading", null, buildFileDownloadingValues(key, quality, fileId, false));
          db.insert("newdb.downloadtask", null, buildFileDownloadTaskValues(key, quality, fileId, songId, false));
        }
      }
    }
    StringBuilder songQuery = new StringBuilder().append("SELECT * FROM ").append("kugou_songs").append(" WHERE ").append("type").append(" = ");
    // Finished downloads from the old table: not deleted, netType 3 or 5. They are ordered by
    // add_date so the download tasks keep the user's original order.
    KGSong[] downloadedSongs = KGSongDao.getKGSongArrayForCursor(db.rawQuery(songQuery.append(0).append(" and (").append("netType").append(" = ").append(3).append(" or ").append("netType").append(" = ").append(5).append(" ) ").append(" and ").append("is_delete").append(" = 0").append(" ORDER BY ").append("add_date").toString(), null), "");
    if ((downloadedSongs != null) && (downloadedSongs.length != 0))
    {
      for (KGSong song : downloadedSongs)
      {
        long fileId;
        long songId;
        // With a hash, the song and file are found by hash and quality. Without one, the file is
        // found by path and the song through that file.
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
          int quality = song.getQuality();
          // Quality 2 and 3 files carry the high and super quality hash and size. Every other
          // quality uses the standard hash and size.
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
          // The song hash and the per-quality file hash are passed separately, and the row is
          // marked as completed.
          db.insert("file_downloading", null, buildDownloadStateValues(song.getHashValue(), fileHash, song.getQuality(), fileId, true, fileSize));
          db.insert("newdb.downloadtask", null, buildDownloadTaskValues(song.getHashValue(), fileHash, song.getQuality(), fileId, songId, true));
        }
      }
    }
  }


	private DatabaseHelperV7 dbHelper; // 数据库操作帮助类
	private DatabaseWrapper db = null; // 数据库对象


	// 获取一个文件的fileid
	private static long queryFileId(String musichash, int qualitytype, DatabaseWrapper db) {
		// Looks up the fileid of the first row matching both hash and quality. It returns -1 when
		// no row matches and also when the query throws, so callers cannot tell the two cases
		// apart.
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
			// The quality is bound as its decimal string because rawQuery only takes String
			// arguments.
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
			// The cursor is closed here on every path, including the early return of a found id.
			if (c != null)
				c.close();
		}
		return -1;
	}

	/** <h2>一些生成value值的方法</h2> */
	private static ContentValues buildDisplayNameValues(String name) {
		ContentValues cv = new ContentValues();
		cv.put("display_name", name);
		return cv;
	}

	// 返回歌曲
	private static ContentValues buildSongValues(KGSong song) {
		ContentValues cv = new ContentValues();
		// With a hash the key is hash and quality, e.g. "abc" at quality 2 gives "abc-2". Without
		// a hash the file path becomes the key, and musichash is left out.
		if (TextUtils.isEmpty(song.getHash())) {
			cv.put("fileuserkey", song.getFilePath());
		} else {
			cv.put("fileuserkey", song.getHash() + "-" + song.getQualityType());
			cv.put("musichash", song.getHash());
		}
		if (!TextUtils.isEmpty(song.getFilePath())) {
			// The size is read from disk only when a path exists.
			cv.put("filesize", FileUtils2.getFileSize(song.getFilePath()));
		}
		cv.put("extname", song.getExtName());
		cv.put("filepath", song.getFilePath());
		// When no parent path is given, it is derived from the file path.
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
		ContentValues cv = new ContentValues();
		cv.put("musichash", musicHash);
		cv.put("filehash", filehash);
		// Same "hash-quality" key format as in buildSongValues, so both builders produce matching
		// keys for the same file.
		cv.put("fileuserkey", musicHash + "-" + qualityLevel);
		cv.put("qualitytype", qualityLevel);
		cv.put("extname", extName);
		cv.put("duration", duration);
		cv.put("filesize", fileSize);
		cv.put("musicname", StringUtils.filterName(musicName));
		// An empty name leaves the column out instead of writing an empty path.
		if (!TextUtils.isEmpty(fileName))
			cv.put("filepath", fileName);
		return cv;
	}

	// 返回url
	private static ContentValues buildDownloadUrlValues(String FILE_DOWNLOADURL, String extName, String musicname) {
		ContentValues cv = new ContentValues();
		cv.put("downloadurl", FILE_DOWNLOADURL);
		// The download URL doubles as the file key.
		cv.put("fileuserkey", FILE_DOWNLOADURL);
		cv.put("musicname", musicname);
		cv.put("extname", extName);
		// Any extension containing "m4a" counts as low quality. A null extension falls to
		// standard.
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
		ContentValues cv = new ContentValues();
		cv.put("musichash", musicHash);
		cv.put("filehash", filehash);
		cv.put("filekey", musicHash + "-" + qualitytype);
		// 设置文件id
		cv.put("fileid", fileid);
		// 修改文件下载状态为完成下载
		cv.put("downloadstate", 1);
		cv.put("temppath", tempPath);
		// Size and downloaded size are equal, which matches the completed state set above.
		cv.put("filesize", size);
		cv.put("downloadsize", size);
		return cv;
	}

	// 返回downloadfile
	private static ContentValues buildDownloadStateValues(String musicHash, String filehash, int qualitytype,
			long fileid, boolean complete, long downSize) {
		ContentValues cv = new ContentValues();
		cv.put("musichash", musicHash);
		cv.put("filehash", filehash);
		cv.put("filekey", musicHash + "-" + qualitytype);
		// 设置文件id
		cv.put("fileid", fileid);
		// Both sizes take the downloaded amount, even when the download is not complete.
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
		ContentValues cv = new ContentValues();
		if (complete) {
			// Task states use 3 and 5, unlike the 1 and 0 used for the file download state.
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
		// The time is taken when the values are built, not when they are written.
		cv.put("addtime", System.currentTimeMillis());
		cv.put("filetype", 0);
		return cv;
	}

	// 返回filekey
	private static ContentValues buildFileKeyValues(String musicHash, int qualitytype, long fileid, boolean complete) {
		ContentValues cv = new ContentValues();
		// This key is the bare hash, without the "-quality" suffix that the other builders append.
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
		ContentValues cv = new ContentValues();
		if (complete) {
			cv.put("downloadstate", 3);
		} else {
			cv.put("downloadstate", 5);
		}
		// The caller supplies the full key, and no addtime is set here.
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
		ContentValues cv = new ContentValues();
		cv.put("songid", songid);
		cv.put("fileid", fileid);
		cv.put("addedtime", addedtime);
		return cv;
	}

	private static ContentValues buildFromEntity(long fileId, FileHolderType item) {
		return buildHolderValues(fileId, item.getType(), item.getName());
	}

	// 返回holder
	private static ContentValues buildHolderValues(long fileid, int holdertype, String holdername) {
		ContentValues cv = new ContentValues();
		cv.put("fileid", fileid);
		cv.put("holdername", holdername);
		cv.put("holdertype", holdertype);
		return cv;
	}



	private DatabaseHelperV7 dbHelper;

	private static class NamedFlag {
		String name;
		boolean flag;
	}

	/**
	 * Maps the matched URI code to a table and, for row URIs, to an _id condition, then performs
	 * one update. Returns the number of rows changed. Both table and selection are decided
	 * entirely inside the switch; nothing after it depends on which case ran.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where,String[] whereArgs) {
		// The empty table name never reaches the database. Every case assigns a name and the
		// default case throws.
		String table = "";
		String selection = "";
		// For whole-table codes the caller's where is used unchanged. A null or empty where
		// therefore updates every row of the table. Row codes overwrite this with the _id
		// condition.
		selection = where;
		int uriMatch = uriMatcher.match(uri);
		// Even codes address a whole table, odd codes a single row by its _id.
		switch (uriMatch) {
		// The parity of the codes differs by range. From 1 to 16, the odd code of each pair (1, 3,
		// 5 ... 15) updates the whole table and the even code (2, 4 ... 16) updates one row by
		// _id. From 20 upward, the even code is the whole table and the odd code is the row, for
		// example 20/21, 22/23 and 160/161.
		case 13:
			table = "localmusic";
			
			// The modification time is stamped only when the caller left it out, so an explicit
			// value always wins. The time is milliseconds since the epoch. The key is put into the
			// caller's ContentValues, so the caller sees it added after the call. A null values
			// object fails here with a NullPointerException for every table that stamps a time.
			if(!values.containsKey("lastmotifytime")){
				values.put("lastmotifytime", System.currentTimeMillis());
			}
			break;
		case 14: {
			table = "localmusic";
			
			if(!values.containsKey("lastmotifytime")){
				values.put("lastmotifytime", System.currentTimeMillis());
			}

			// parseId reads the last path segment as a long. A non-numeric segment throws
			// NumberFormatException before anything is written. The id is concatenated as a
			// literal, so it adds no "?" placeholder, and whereArgs still line up only with the
			// placeholders in the caller's where.
			long songId = ContentUris.parseId(uri);
			// Row form: a URI ending in /42 with where "played=1" gives "_id=42 AND played=1".
			// With a null or empty where the result is "_id=42". The caller's where is appended
			// without brackets, so a where containing OR must be parenthesised by the caller.
			// Otherwise AND binds first and rows other than the addressed _id can match. Every row
			// case below builds its selection the same way.
			selection = "_id" + "=" + songId
					+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
		}
			break;
		// Only localmusic, kugou_songs, kugou_playlists, playlistsong and kugou_playlist_operate
		// get a timestamp filled in. Updates to every other table, like this one, store exactly
		// the values passed in.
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
			
			// kugou_songs and kugou_playlists use modified_date instead of lastmotifytime. The
			// same fill-only-if-absent rule applies.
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
			
			// playlistsong and kugou_playlist_operate stamp updatetime under the same
			// fill-only-if-absent rule.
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
			

		case 20:
			table = "kugou_channellists";
			
			break;
			
		case 21:{
			// Here and in later row cases the selection is built before the table is named. The
			// order is free, because both are read only after the switch ends.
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
		
		case 84:{
			// The table name comes from the AudiobookListenTable constant rather than a literal.
			// Renaming it there retargets both this case and the row case below.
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
		// Any code without a case, including UriMatcher.NO_MATCH for an unregistered URI, throws.
		// No write happens in that case.
		default:
			throw new IllegalArgumentException("Unknown Uri: " + uri);
		}
		// Runs for every matched code with the table and selection chosen above. whereArgs is
		// passed through untouched for both table and row forms.
		return dbHelper.getWritableDatabase().update(table, values, selection,
				whereArgs);

	}

  

    private DatabaseHelperV7 dbHelper;

    @Override // com.zaltatro.common.database.BaseDataProvider
    public Cursor queryWritable(String str, String[] strArr) {
        return this.dbHelper.getWritableDatabase().rawQuery(str, strArr);
    }

    @Override // com.zaltatro.common.database.BaseDataProvider
    public DatabaseHelperWrapper getDatabaseHelper() {
        return this.dbHelper;
    }

    @Override // com.zaltatro.common.database.BaseDataProvider
    public Cursor queryReadable(String str, String[] strArr) {
        DatabaseWrapper readableDatabase = this.dbHelper.getReadableDatabase();
        Cursor cursor;
        // Any query failure is logged and turns into a null cursor, so callers must check for
        // null.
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
        private static List<String> filePaths;
        private static int nextIndex;
        private static long totalHashTime;
        private static int threadCounter = 0;
        private static Object lock = new Object();
        private int threadNumber = 0;

        public static void setFilePaths(List<String> list) {
            // A null list is rejected here. If this is never called, taking a path throws.
            if (list == null) {
                throw new IllegalStateException("PreCalcHashValueRunnable got null filePathList");
            }
            filePaths = list;
        }

        public static HashCalcTask create() {
            return new HashCalcTask();
        }

        private String nextFilePath() {
            if (filePaths == null) {
                throw new IllegalStateException("PreCalcHashValueRunnable initialize not called");
            }
            String str = null;
            // The bounds check and the increment share one lock, so each path goes to exactly one
            // worker. Once the list is used up, this returns null to every caller.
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

        private void addHashTime(long j) {
            synchronized (lock) {
                totalHashTime += j;
            }
        }

        @Override
        public void run() {
            synchronized (lock) {
                // The number comes from a shared counter under the lock, so each worker gets a
                // distinct one. It is used only in log output.
                this.threadNumber = threadCounter;
                threadCounter++;
            }
            if (DebugLog.DEBUG) {
                DebugLog.logDebug("BLUE-dbup", "PreCalcHashValueRunnable#" + this.threadNumber + " running");
            }
            while (true) {
                String nextFilePath = nextFilePath();
                // A null or empty path ends this worker. Other workers keep taking entries after
                // it.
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
                    // A stored hash is used when the file supports reading one. A new hash is
                    // computed when reading is unsupported or gives an empty value.
                    String hash = FileUtils2.supportsHashRead(nextFilePath) ? FileUtils2.readHash(nextFilePath) : null;
                    if (TextUtils.isEmpty(hash)) {
                        hash = DownloadManager2.calculateHash(localFile.getPath());
                    }
                    // The measured time covers both the read and the computation, and is added to
                    // the shared total under the lock.
                    addHashTime(System.currentTimeMillis() - currentTimeMillis);
                    if (!TextUtils.isEmpty(hash)) {
                        // Cache writes from parallel workers are serialized on the same lock that
                        // hands out paths. Empty hashes are never cached.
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
}
