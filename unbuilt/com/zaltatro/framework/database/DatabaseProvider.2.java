package com.zaltatro.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.database.BaseDataProvider;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.database.contract.ProviderContract;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;
import com.zaltatro.framework.download.DownloadFile;
import com.zaltatro.framework.mymusic.cloudtool.FixMusicManager;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.sqlite.database.sqlite.SQLiteConstraintException;

public class DatabaseProvider extends BaseDataProvider
{
  private Context context;
  private DatabaseHelperV7 dbHelper;
  private static Map<String, CacheEntry> entries;
  private static Set<String> nameSet;
  private static long hashCalcTime;
  private DatabaseWrapper database = null;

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

  private static class CacheEntry
  {
    String text;
    boolean flag;
  }
}
