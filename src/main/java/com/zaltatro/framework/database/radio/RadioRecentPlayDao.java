/*
 * Keeps one song per radio channel, keyed by channel id and channel type, in
 * radio_music_recentplay through the application's ContentResolver at
 * RadioRecentPlayTable.PLAY_URI. insertSong always adds a row and updateSong only rewrites
 * existing ones, so callers use existsChannel to choose between them. querySong then rebuilds a
 * KGSong from the first matching row through readSong. Each method logs and swallows exceptions
 * and reports failure as -1, false or null.
 */
package com.zaltatro.framework.database.radio;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;

public class RadioRecentPlayDao {
	/**
	 * Cached column list shared by every querySong call. It must name each column readSong reads,
	 * since getColumnIndexOrThrow throws for a missing one; channel_id and channel_type are left
	 * out because readSong never reads them.
	 */
	private static String[] projection;
	
	private static String[] getProjection(){
		if(projection == null){
			projection = new String[] { "_id", "type",
					"hashValue", "size", "bitrate",
					"mix_id", "extName", "duration",
					"display_name",
					"artistName", "trackName", "mvHashvalue",
					"mvtype", "m4a_size", "m4a_hash",
					"hash_320", "size_320",
					"sq_hash", "sq_size" };
		}
		return projection;
	}
	
	/**
	 * 	存储Radio单曲数据
	 */
	public static long insertSong(int channelId, int channelType, KGSong song) {
		if (song == null) {
			return -1;
		}

		// Channel id and type are set only on insert; updateSong uses them to find the row and
		// leaves them unchanged. type is always stored as 1.
		ContentValues values = new ContentValues();
		values.put("channel_id", channelId);
		values.put("channel_type", channelType);
		values.put("type", 1);
		values.put("hashValue", song.getHashValue());
		values.put("size", song.getSize());
		values.put("bitrate", song.getBitrate());
		values.put("mix_id", song.getMixId());
		values.put("extName", song.getExtName());
		values.put("duration", song.getDuration());
		values.put("display_name", song.getDisplayName());
		values.put("artistName", song.getArtistName());
		values.put("trackName", song.getTrackName());
		values.put("mvHashvalue", song.getMvHashValue());
		values.put("mvtype", song.getMvType());
		values.put("m4a_size", song.getM4aSize());
		values.put("m4a_hash", song.getM4aHash());
		
		values.put("hash_320", song.getHash320());
		values.put("size_320", song.getSize320());
		values.put("sq_hash", song.getSqHash());
		values.put("sq_size", song.getSqSize());
	
		try {
			Uri uri = KGCommonApplication.getContext().getContentResolver().insert(RadioRecentPlayTable.PLAY_URI, values);
			if (uri != null) {
				// parseId takes the last path segment as the row id; a non-numeric segment throws,
				// is logged, and the method returns -1.
				return ContentUris.parseId(uri);
			}
		} catch (Exception e) {
			DebugLog.e(e);
		}

		return -1;
	}
	
	/**
	 * 	更新Radio单曲数据
	 */
	public static long updateSong(int channelId, int channelType, KGSong song) {
		if (song == null) {
			return -1;
		}

		// Both keys are ints, so plain concatenation needs no quoting: channel 5 of type 2 gives
		// channel_id = 5 and channel_type = 2.
		String where = "channel_id = " + channelId + " and channel_type = " + channelType;
		ContentValues values = new ContentValues();
		values.put("type", 1);
		values.put("hashValue", song.getHashValue());
		values.put("size", song.getSize());
		values.put("bitrate", song.getBitrate());
		values.put("mix_id", song.getMixId());
		values.put("extName", song.getExtName());
		values.put("duration", song.getDuration());
		values.put("display_name", song.getDisplayName());
		values.put("artistName", song.getArtistName());
		values.put("trackName", song.getTrackName());
		values.put("mvHashvalue", song.getMvHashValue());
		values.put("mvtype", song.getMvType());
		values.put("m4a_size", song.getM4aSize());
		values.put("m4a_hash", song.getM4aHash());
		
		values.put("hash_320", song.getHash320());
		values.put("size_320", song.getSize320());
		values.put("sq_hash", song.getSqHash());
		values.put("sq_size", song.getSqSize());
	
		try {
			// Returns the number of rows rewritten, 0 when the channel has no row yet; nothing is
			// inserted here.
			return KGCommonApplication.getContext().getContentResolver().update(RadioRecentPlayTable.PLAY_URI, values, where, null);
		} catch (Exception e) {
			DebugLog.e(e);
		}

		return -1;
	}
	
	/**
	 * 	查询是否存在该频道的Radio单曲数据
	 */
	public static boolean existsChannel(int channelId, int channelType) {
		boolean flag = false;
		Cursor cursor = null;
		String where = "channel_id = " + channelId + " and channel_type = " + channelType;

		try {
			// A null projection fetches every column only to count rows; any row for the channel
			// gives true, while a null cursor or an exception gives false.
			cursor = KGCommonApplication.getContext().getContentResolver().query(RadioRecentPlayTable.PLAY_URI, null, where, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				flag = true;
			}
		} catch (Exception e) {
			DebugLog.e(e);
			flag = false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return flag;
	}
	
	/**
	 *  查询Radio单曲数据 
	 */
	public static KGSong querySong(int channelId, int channelType, String result_md5_pic_url) {

		Cursor cursor = null;

		String where = "channel_id = " + channelId + " and channel_type = " + channelType;

		KGSong song = null;
		try {
			cursor = KGCommonApplication.getContext().getContentResolver().query(RadioRecentPlayTable.PLAY_URI, getProjection(), where, null, null);

			// Only the first matching row is read, and result_md5_pic_url goes unchanged into the
			// KGSong constructor; the result stays null when the channel has no row or the query
			// fails.
			if (cursor != null && cursor.moveToFirst()) {
				song = readSong(cursor, result_md5_pic_url);
			}
		} catch (Exception e) {
			DebugLog.e(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return song;
	}
	
	/**
	 * Expects the cursor to sit on a row holding every projected column, and copies them one by
	 * one into a new KGSong.
	 */
	private static KGSong readSong(Cursor c, String result_md5_pic_url) {
		KGSong song = new KGSong(result_md5_pic_url);
		song.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
		song.setType(c.getInt(c.getColumnIndexOrThrow("type")));
		song.setHashValue(c.getString(c.getColumnIndexOrThrow("hashValue")));
		song.setSize(c.getLong(c.getColumnIndexOrThrow("size")));
		song.setBitrate(c.getInt(c.getColumnIndexOrThrow("bitrate")));
		song.setMixId(c.getLong(c.getColumnIndexOrThrow("mix_id")));
		song.setExtName(c.getString(c.getColumnIndexOrThrow("extName")));
		song.setDuration(c.getLong(c.getColumnIndexOrThrow("duration")));
		song.setDisplayName(c.getString(c.getColumnIndexOrThrow("display_name")));
		song.setArtistName(c.getString(c.getColumnIndexOrThrow("artistName")));
		song.setTrackName(c.getString(c.getColumnIndexOrThrow("trackName")));
		song.setMvHashValue(c.getString(c.getColumnIndexOrThrow("mvHashvalue")));
		song.setMvType(c.getInt(c.getColumnIndexOrThrow("mvtype")));
		// m4a_size is read as a long and cast to int for the setter, while size_320 and sq_size
		// are read as int directly.
		song.setM4aSize((int) c.getLong(c.getColumnIndex("m4a_size"))); 
		
		song.setM4aHash(c.getString(c.getColumnIndexOrThrow("m4a_hash")));
		song.setHash320(c.getString(c.getColumnIndexOrThrow("hash_320")));
		song.setSize320(c.getInt(c.getColumnIndexOrThrow("size_320")));
		song.setSqHash(c.getString(c.getColumnIndexOrThrow("sq_hash")));
		song.setSqSize(c.getInt(c.getColumnIndexOrThrow("sq_size")));
	
		return song;
	}

}
