/*
 * Keeps a full list of singer names in the singer_names table and records in preferences whether
 * the list is saved and how large it is. bulkInsertSingerNames replaces the whole table: it
 * empties it through clearData, inserts the names in batches of 2000, and only then marks the list
 * as saved. count2 and isSingerNameExist read the table, for logging and for lookups.
 */
package com.zaltatro.framework.database.singer;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.query.CursorQueryHelper;

/** 公共歌手名 */
public class SingerNameDao {

	/** 记录总数 */
	public static int count2() {

		Cursor mCursor = null;
		try {
			String[] columns = { "count(*)" };
			mCursor = CursorQueryHelper.query(KGCommonApplication.getContext(),
					SingerNameColumns.providerUri, columns, null, null, null);
			if (mCursor == null) {
				return 0;
			}
			// A count query returns one row, so the first column of that row is the total.
			mCursor.moveToFirst();
			return mCursor.getInt(0);
		} catch (Exception e) {
			DebugLog.e(e);
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return 0;

	}

	public static boolean isSingerNameExist(String name) {
		if (DebugLog.isDebug) {
			DebugLog.trace("jdoe", "SingerNameDao.checkSingerNameIfExist" + name);
		}
		Cursor cursor = null;
		try {
			cursor = KGCommonApplication.getContext().getContentResolver()
					.query(SingerNameColumns.providerUri, new String[] { "name" }, "name =?", new String[] { name }, SingerNameColumns._ID);
			// Matches the name exactly; any returned row means the name exists.
			if (cursor != null && cursor.moveToFirst() && !cursor.isAfterLast()) {
				return true;
			}
		} catch (Exception e) {
			DebugLog.e(e);
		} finally {
			CursorUtils.closeQuietly(cursor);
		}
		return false;
	}

	/** 批量加入公共歌手名 */
	public synchronized static boolean bulkInsertSingerNames(String[] singerNames, int singerNameSize) {
		boolean success = true;

		if (singerNames == null || singerNames.length == 0) {
			return false;
		}

		DebugLog.log("jdoe", "SingerNameDao===bulkInsertSingerName size:" + count2());
		// clearData runs here while the log message is built, so removing this log line would stop
		// the table being emptied before the insert.
		DebugLog.log("jdoe", "SingerNameDao===clearData:" + clearData() + "|size:" + count2());

		final int len = singerNames.length;
		final int TOP_SIZE = 2000;
		// For 4500 names, insertCount is 3 and lastCount is 500, giving batches of 2000, 2000 and
		// 500; for exactly 4000 names, the third batch has 0 rows.
		int insertCount = len / TOP_SIZE + 1;
		int lastCount = len % TOP_SIZE;
		DebugLog.log("jdoe", "SingerNameDao===length:" + len + "|insertCount:" + insertCount + "|lastCount:" + lastCount);

		int count = 0;
		try {
			for (int i = 0; i < insertCount; i++) {
				count = (i == insertCount - 1) ? lastCount : TOP_SIZE;
				ContentValues[] cvs = new ContentValues[count];
				for (int j = 0; j < count; j++) {
					cvs[j] = new ContentValues(1);
					cvs[j].put("name", singerNames[i * TOP_SIZE + j]);
				}

				KGCommonApplication.getContext().getContentResolver().bulkInsert(SingerNameColumns.providerUri, cvs);
			}

			// The saved flag and the size are set only after all batches go through; after an
			// exception they stay false and 0, as clearData left them, while rows from earlier
			// batches remain.
			PreferenceManager2.getInstance().setSingerNameSaved(true);
			PreferenceManager2.getInstance().setSingerNameSize(singerNameSize);
			DebugLog.log("jdoe", "SingerNameDao===end bulkInsertSingerName true size:" + count2());
		} catch (Exception e) {
			DebugLog.d("jdoe", "exception:" + e.getMessage());
			DebugLog.e(e);
			success = false;
			DebugLog.log("jdoe", "SingerNameDao===end bulkInsertSingerName false size:" + count2());
		}

		return success;
	}

	// 清除表中所有数据
	public static boolean clearData() {

		// Preferences are reset before the delete, so the list is marked as unsaved even if the
		// delete throws; the method returns true in both cases.
		PreferenceManager2.getInstance().setSingerNameSaved(false);
		PreferenceManager2.getInstance().setSingerNameSize(0);
		try {

			KGCommonApplication.getContext().getContentResolver()
					.delete(SingerNameColumns.providerUri, null, null);
			return true;
		} catch (Exception e) {
			return true;
		}

	}

}
