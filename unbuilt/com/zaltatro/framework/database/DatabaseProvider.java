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
}
