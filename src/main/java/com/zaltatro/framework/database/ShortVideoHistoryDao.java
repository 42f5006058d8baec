/*
 * Trims, counts and queries short_video_history rows through the content resolver. trimHistory
 * counts all rows in the table; at 1000 or more, it deletes one user's rows beyond that user's
 * newest 1000. queryHistoryByUserId reads a user's newest rows into a map keyed by video id. Two
 * ColumnChecker objects, created on first use and kept in static fields, decide whether the count
 * and row_id columns are read. Errors are caught and then logged or reported.
 */
package com.zaltatro.framework.database;

import android.content.ContentResolver;
import android.database.Cursor;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.utils.DebugLog;

import java.util.HashMap;

public class ShortVideoHistoryDao {

	private static ColumnChecker checker;

	private static ColumnChecker rowIdChecker;

	// 删除多余的历史
	public static void trimHistory(long userId) {
		// The count covers every user's rows, but the trim covers one user. For example, 1200 rows
		// in total with 50 for this user runs a delete that removes nothing.
		int count = countHistory();
		if (count < 1000) {
			return;
		}
		trimHistoryByUserId(userId);
	}

	public static int trimHistoryByUserId(long userId) {
		int num = 0;
		try {
			// LIMIT 1000,1 skips 1000 rows and picks the create_time of the user's 1001st newest
			// row. The outer condition also filters by user_id, so it deletes only that user's rows
			// older than that time. If the user has 1000 rows or fewer, the subquery is NULL
			// and nothing is deleted. Rows sharing that exact time are kept.
			String where = "short_video_history.user_id = ? AND short_video_history.create_time < ( SELECT short_video_history.create_time FROM short_video_history where short_video_history.user_id = " + userId + " ORDER BY short_video_history.create_time DESC" + " LIMIT 1000,1 ) ";

			ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
			num = resolver.delete(ShortVideoHistoryTable.itemUri, where, new String[]{String.valueOf(userId)});
		} catch (Exception ex) {
			DebugLog.error(ex);
		}
		if (DebugLog.enabled) {
			DebugLog.debug("ShortVideoHistoryDao", "clearSvHistoryByUserIdMaxSize: count=" + num);
		}
		return num;
	}

	// 查询历史记录
	public static HashMap<String, ShortVideoHistoryItem> queryHistoryByUserId(long userId, int limit) {
		HashMap<String, ShortVideoHistoryItem> videoIds = new HashMap<String, ShortVideoHistoryItem>();
		Cursor cursor = null;
		try {
			// Optional columns are added only when their checkers report them, so the SELECT and
			// the reads below ask for the same columns.
			String columns = "";
			if(hasCountColumn()){
				columns += ",short_video_history.count";
			}
			if (hasRowIdColumn() ){
				columns += ",short_video_history.row_id";
			}

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT short_video_history.videoid").append(columns);
			sb.append(" FROM short_video_history");
			sb.append(" WHERE short_video_history.user_id = " + userId);
			sb.append(" order by create_time desc limit ").append(limit);

			if (DebugLog.enabled) {
				DebugLog.debug("ShortVideoHistoryDao", "querySvHistoryByUserId: sql=" + sb);
			}

			final ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
			// The whole SELECT statement is passed as the selection argument on queryUri, with no
			// projection and no bind arguments.
			cursor = resolver.query(ShortVideoHistoryTable.queryUri, null, sb.toString(), null, null);
			if (cursor == null) {
				// A null cursor returns null, while a later failure returns a map that may be
				// partly filled, so callers must handle both outcomes.
				return null;
			}

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ShortVideoHistoryItem item = new ShortVideoHistoryItem();
				item.userId = userId;
				item.videoId = cursor.getString(cursor.getColumnIndexOrThrow("videoid"));

				if (hasCountColumn()) {
					item.count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
				}
				if (hasRowIdColumn()) {
					item.rowId = cursor.getString(cursor.getColumnIndexOrThrow("row_id"));
				}

				// The map is keyed by video id, and rows arrive newest first. When a video has
				// several rows, each older row overwrites the newer entry, so the entry kept holds
				// the oldest row's count and row_id.
				videoIds.put(item.videoId, item);
				cursor.moveToNext();
			}
		} catch (Exception ex) {
			ExceptionReporter.getInstance().report(11306501, "querySvHistoryByUserId:"+ex.getMessage());
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception ex) {
				DebugLog.error(ex);
			}
		}

		if (DebugLog.enabled) {
			DebugLog.debug("ShortVideoHistoryDao", "querySvHistoryByUserId: videoIds=" + videoIds);
		}
		return videoIds;
	}

	/**
	 * 统计历史记录数
	 */
	private static int countHistory() {
		int count = 0;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT count(short_video_history._id)").append(" from ").append("short_video_history");
			Cursor cursor = null;
			try {
				final ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
				cursor = resolver.query(ShortVideoHistoryTable.queryUri, null, sb.toString(), null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					// The aggregate query returns one row whose first column is the count. The
					// count stays 0 if the query throws or returns no cursor.
					count = cursor.getInt(0);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (Exception ex) {
			DebugLog.error(ex);
		}
		return count;
	}

	// 检查是否有count字段
	private static boolean hasCountColumn() {
		if (checker == null) {
			// Built once, with itemUri, the column name and _ID, and then reused on every later
			// call.
			checker = new ColumnChecker(ShortVideoHistoryTable.itemUri, "count", ShortVideoHistoryTable._ID);
		}
		return checker.hasColumn();
	}

	// 检查是否有row_id字段
	private static boolean hasRowIdColumn() {
		if (rowIdChecker == null) {
			rowIdChecker = new ColumnChecker(ShortVideoHistoryTable.itemUri, "row_id", ShortVideoHistoryTable._ID);
		}
		return rowIdChecker.hasColumn();
	}

	public static class ShortVideoHistoryItem {
		public String videoId;
		public long userId;
		public long createTime;
		public String rowId;
		public int mixId;
		/**
		 * Defaults to 1, the value that is kept when the table has no count column.
		 */
		public int count = 1;
	}
}
