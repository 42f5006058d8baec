/*
 * Stores a follow time and a last update time for each pair of logged-in user and singer in
 * follow_task_singer, going through the content resolver. saveFollow is the entry point: it asks
 * isFollowing whether a row exists for the singer and the current user, then changes that row with
 * updateFollowTime or adds one with insertFollow. getFollowTime reads the stored value back. Each
 * resolver call is wrapped so that exceptions are logged only in debug builds and reach callers as
 * a failure return value, not as a throw.
 */
package com.zaltatro.framework.database.singer;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;

public class SingerFollowDao {

	@Deprecated
	public static boolean clearFollowTime() {
		boolean success = false;

		ContentValues cv = new ContentValues();
		cv.put("show_follow_time", 0);
		int update_line = 0;
		try {
			// There is no selection, so every row for every user gets its follow time set to 0;
			// success means at least one row changed.
			update_line = KGCommonApplication.getContext().getContentResolver().update(FollowTaskSingerTable.followTaskSingerUri, cv, null, null);
		} catch (Exception e) {
			if (DebugLog.isDebug) {
				DebugLog.logThrowable("w_follow_tag", e);
			}
		}
		if (update_line >= 1) {
			success = true;
		}

		return success;
	}

	/**
	 * 更新数据库中最新的信息
	 */
	public static boolean updateFollowTime(int singerId, long followTime) {
		boolean success = false;

		ContentValues cv = new ContentValues();
		// A followTime of 0 or less leaves show_follow_time unchanged on update, while
		// last_update_time is always refreshed.
		if (followTime > 0) {
			cv.put("show_follow_time", followTime);
		}
		cv.put("last_update_time", System.currentTimeMillis());
		int update_line = 0;
		try {
			// Rows are keyed by singer and by the current valid user id, so each user keeps a
			// separate record for each singer.
			update_line = KGCommonApplication.getContext().getContentResolver().update(FollowTaskSingerTable.followTaskSingerUri, cv, "singer_id = ? AND user_id = ? ", new String[] { String.valueOf(singerId), String.valueOf(UserPrefs.getValidUserId()) });
		} catch (Exception e) {
			if (DebugLog.isDebug) {
				DebugLog.logThrowable("w_follow_tag", e);
			}
		}
		if (update_line >= 1) {
			success = true;
		}

		return success;
	}

	/**
	 * 插入一条新的记录
	 */
	public static long insertFollow(int singerId, long followTime) {

		long id = -1;

		ContentValues cv = new ContentValues();
		cv.put("user_id", UserPrefs.getValidUserId());
		cv.put("singer_id", singerId);
		// Without a positive followTime, the column is left out of the inserted row.
		if (followTime > 0) {
			cv.put("show_follow_time", followTime);
		}
		cv.put("last_update_time", System.currentTimeMillis());
		Uri uri = null;
		try {
			uri = KGCommonApplication.getContext().getContentResolver().insert(FollowTaskSingerTable.followTaskSingerUri, cv);
		} catch (Exception e) {
			if (DebugLog.isDebug) {
				DebugLog.logThrowable("w_follow_tag", e);
			}
		}
		if (uri != null) {
			// The new row id is read from the last segment of the returned URI; the result stays
			// -1 if the insert threw or returned null.
			id = ContentUris.parseId(uri);
		}
		return id;
	}

	/**
	 * @param singerId
	 * @return 是否已经在表中.
	 */
	public static boolean isFollowing(int singerId) {
		boolean isFollowing = false;

		Cursor cursor = null;
		try {
			cursor = KGCommonApplication.getContext().getContentResolver().query(FollowTaskSingerTable.followTaskSingerUri, new String[] { "singer_id" }, "singer_id = ? AND user_id = ? ", new String[] { String.valueOf(singerId), String.valueOf(UserPrefs.getValidUserId()) }, null);
			if (cursor != null && cursor.moveToNext()) {
				isFollowing = true;
				// Returning from inside the try still runs the finally block, so the cursor is
				// closed.
				return isFollowing;
			}

		} catch (Exception e) {
			if (DebugLog.isDebug) {
				DebugLog.logThrowable("w_follow_tag", e);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return isFollowing;
	}

	public static boolean saveFollow(int singerId, long followTime) {
		boolean success = true;
		if (isFollowing(singerId)) {
			success = updateFollowTime(singerId, followTime);
			if (DebugLog.isDebug) {
				DebugLog.print("w_follow_tag", "SingerInfoDao update singerId " + singerId + " " + success);
			}
		} else {
			long id = insertFollow(singerId, followTime);
			if (DebugLog.isDebug) {
				DebugLog.print("w_follow_tag", "SingerInfoDao update singerId " + singerId + " " + id);
			}
			// An insert counts as success only when the parsed row id is positive; an update
			// counts as success when at least one row changed.
			success = id > 0;
		}
		return success;
	}

	public static long getFollowTime(int singerId) {
		Cursor cursor = null;
		try {

			cursor = KGCommonApplication.getContext().getContentResolver().query(FollowTaskSingerTable.followTaskSingerUri, new String[] { "show_follow_time" }, "singer_id = ? AND user_id = ? ", new String[] { String.valueOf(singerId), String.valueOf(UserPrefs.getValidUserId()) }, null);

			if (cursor != null && cursor.moveToNext()) {

				return cursor.getLong(cursor.getColumnIndex("show_follow_time"));
			}
			// 没有记录
			return Long.MIN_VALUE;

		} catch (Exception e) {
			if (DebugLog.isDebug) {
				DebugLog.logThrowable("w_follow_tag", e);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Long.MIN_VALUE means no row was found and -1 means the query threw, so callers can tell
		// these two cases apart from a stored time.
		return -1;
	}
}
