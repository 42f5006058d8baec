package com.zaltatro.framework.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.database.BaseDataProvider;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;
import java.util.Map;
import java.util.Set;

public class DatabaseProvider extends BaseDataProvider {
	private DatabaseHelperV7 dbHelper; // 数据库操作帮助类
	private DatabaseWrapper db = null; // 数据库对象
	private static Set<String> nameSet;
	private static Map<String, CacheEntry> entries;

	private static class CacheEntry {
		String text;
		boolean flag;
	}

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

}
