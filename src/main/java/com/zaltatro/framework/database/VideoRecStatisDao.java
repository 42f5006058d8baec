/*
 * Stores video recommendation statistics for the current user in video_rec_statis and reads them
 * back for grouping. insert bulk-adds VideoRecEntry rows, and once the static rowCount estimate
 * reaches 10,000 it first trims the 3,333 oldest rows by addtime. count() fills rowCount lazily,
 * and insert and deleteOldest adjust it. queryRecent returns the user's entries since a given
 * time. VideoRecGroup gathers those entries through fromEntry and merge into groups per video,
 * action and day, which toJson serialises.
 */
package com.zaltatro.framework.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;
import org.sqlite.database.SQLException;

public class VideoRecStatisDao {

	/**
	 * Any value of 0 or below makes the next insert query the table again.
	 */
	private static AtomicInteger rowCount = new AtomicInteger(0);

	public static void insert(List<VideoRecEntry> list) {
		if (CollectionUtils.isEmpty(list)) {
			return;
		}
		// count() returns -1 on failure, which turns off both the trim check and the increment
		// below for this call. An empty table is counted again on every call, since 0 also counts
		// as unknown.
		if (rowCount.get() <= 0) {
			rowCount.set(count());
		}

		// Example: a rowCount of 10,000 calls deleteOldest(3333), which leaves 6,667 before this
		// batch is added.
		if (rowCount.get() >= 10000) {
			deleteOldest(3333);
		}

		ContentValues[] values = new ContentValues[list.size()];
		for (int i = 0; i < values.length; i++) {
			VideoRecEntry entry = list.get(i);
			if (DebugLog.isEnabled()) {
				DebugLog.d("xiaoyu-matchVideo", "insert:" + entry.toString());
			}

			values[i] = entry.toContentValues();
		}

		try {
			int n = KGCommonApplication.getContext().getContentResolver().bulkInsert(VideoRecStatisContract.contentUri, values);
			// bulkInsert returns the number of rows added, and that number is added only to a
			// known count.
			if (rowCount.get() >= 0) {
				rowCount.getAndAdd(n);
			}
		} catch (IllegalArgumentException e) {
			DebugLog.e(e);
		} catch (SQLException e) {
			DebugLog.e(e);
		} catch (Exception e) {
			DebugLog.e(e);
		}
	}

	/**
	 * 按添加时间删除最早的 num 条记录
	 */
	public static void deleteOldest(int num) {
		// Chooses rows by ascending addtime, so the earliest go first. A thrown delete leaves
		// rowCount untouched.
		StringBuilder sb = new StringBuilder();
		sb.append("_id");
		sb.append(" IN (");
		sb.append(" SELECT ");
		sb.append("_id");
		sb.append(" FROM ");
		sb.append("video_rec_statis");
		sb.append(" ORDER BY ");
		sb.append("addtime");
		sb.append(" LIMIT ");
		sb.append(num);
		sb.append(")");

		try {
			int count = KGCommonApplication.getContext().getContentResolver()
					.delete(VideoRecStatisContract.contentUri, sb.toString(), null);
			// If rowCount was -1, the result stays negative and still counts as unknown for the
			// next insert.
			rowCount.getAndAdd(-count);
		} catch (Exception e) {
		}
	}

	/**
	 * The user id and time are placed straight into the SQL text. Only rows of the current user
	 * with addtime at or after time come back, newest first, at most limit of them. Null means the
	 * query threw, and an empty list means no cursor or no rows.
	 */
	public static List<VideoRecEntry> queryRecent(int limit, long time) {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		sb.append(" *");
		sb.append(" FROM ");
		sb.append("video_rec_statis");
		sb.append(" WHERE ");
		sb.append("( ");
		sb.append("user_id").append(" = ");
		sb.append(UserPrefs.getValidUserId());
		sb.append(" AND ");
		sb.append("addtime").append(" >= ");
		sb.append(time);
		sb.append(")");
		sb.append(" ORDER BY ");
		sb.append("addtime");
		sb.append(" DESC");
		sb.append(" LIMIT ");
		sb.append(limit);
		Cursor cursor = null;
		List<VideoRecEntry> recentList = null;
		try {
			cursor = KGCommonApplication.getContext().getContentResolver()
					.query(VideoRecStatisContract.tertiaryUri, null, sb.toString(), null, null);
			recentList = fromCursor(cursor);

		} catch (Exception err) {
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return recentList;
	}

	/**
	 * Sends the full COUNT(*) statement as the selection on tertiaryUri and returns column 0. It
	 * returns -1 when the cursor is null or anything throws.
	 */
	public static int count() {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT COUNT(*) FROM ").append("video_rec_statis");
		Cursor cursor = null;
		int count = -1;
		try {
			cursor = KGCommonApplication.getContext().getContentResolver()
					.query(VideoRecStatisContract.tertiaryUri, null, sb.toString(), null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				count = cursor.getInt(0);
			}
		} catch (Exception err) {
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Reads columns by name, so a missing column throws and queryRecent returns null. An empty
	 * cursor yields an empty list.
	 */
	private static List<VideoRecEntry> fromCursor(Cursor cursor) {
		List<VideoRecEntry> list = new ArrayList<VideoRecEntry>();
		if (cursor == null) {
			return list;
		}

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String hashValue = cursor.getString(cursor.getColumnIndexOrThrow("hashValue"));
			int mvId = cursor.getInt(cursor.getColumnIndexOrThrow("mvID"));
			int action = cursor.getInt(cursor.getColumnIndexOrThrow("action"));
			long addTime = cursor.getLong(cursor.getColumnIndexOrThrow("addtime"));
			int flag = cursor.getInt(cursor.getColumnIndexOrThrow("flag"));
			String source = cursor.getString(cursor.getColumnIndexOrThrow("source"));
			int sourceInt = cursor.getInt(cursor.getColumnIndexOrThrow("sourceInt"));
			int duration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));
			list.add(new VideoRecEntry(hashValue, mvId, action, addTime, flag, source, sourceInt, duration));
			cursor.moveToNext();
		}
		return list;
	}

	public static class VideoRecEntry {
		String hash;
		int mvId;
		int action;
		long addTime;
		int flag;
		String source;
		int sourceInt;
		int duration;

		public VideoRecEntry(String hash, int mvId, int action, long addTime, int flag, String source, int sourceInt, int duration) {
			this.hash = hash;
			this.mvId = mvId;
			this.action = action;
			this.addTime = addTime;
			this.flag = flag;
			this.source = source;
			this.sourceInt = sourceInt;
			this.duration = duration;
		}

		/**
		 * Entries match by action, mvId and the toDay value of addTime, and the hash is ignored.
		 * hashCode returns mvId, so equal entries hash alike.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof VideoRecEntry) {
				if (obj == null || hash == null) {
					return false;
				}
				VideoRecEntry entry = (VideoRecEntry) obj;
				return action == entry.action && mvId == entry.getMvId() &&
						MyMusicHelper.toDay(addTime) == MyMusicHelper.toDay(entry.getAddTime());
			} else if (obj instanceof VideoRecGroup) {
				if (hash == null) {
					return false;
				}
				VideoRecGroup group = (VideoRecGroup) obj;
				return action == group.action && mvId == group.mvId &&
						MyMusicHelper.toDay(addTime) == group.day;
			}
			return super.equals(obj);
		}

		@Override
		public int hashCode() {
			return mvId;
		}

		/**
		 * user_id comes from the current user at conversion time rather than from the entry, so
		 * the row is filed under whoever is logged in when insert runs.
		 */
		public ContentValues toContentValues() {
			DebugLog.d("video-xiaoyu", "action=" + action + ";id=" + mvId + ";hash=" + hash + ";data=" +
					addTime + ";source=" + source + ";duration=" + duration);
			final ContentValues values = new ContentValues();
			values.put("hashValue", hash);
			values.put("mvID", mvId);
			values.put("action", action);
			values.put("addtime", addTime);
			values.put("flag", flag);
			values.put("source", source);
			values.put("sourceInt", sourceInt);
			values.put("user_id", UserPrefs.getValidUserId());
			values.put("duration", duration);
			return values;
		}

		@Override
		public String toString() {
			return "action=" + action + ";id=" + mvId + ";hash=" + hash + ";data=" + addTime + ";source=" + source
					+ ";duration=" + duration;
		}

		public String getHashValue() {
			return hash;
		}

		public int getMvId() {
			return mvId;
		}

		public int getAction() {
			return action;
		}

		public long getAddTime() {
			return addTime;
		}

		public int getSourceInt() {
			return sourceInt;
		}

		public int getDuration() {
			return duration;
		}
	}

	public static class VideoRecGroup {
		String hash;
		int mvId;
		int action;
		int day;
		long lastTime;
		int count;
		int sourceInt;
		int flag;
		int duration;

		/**
		 * Key f carries sourceInt and key s carries flag. dt is duration integer-divided by 1000,
		 * so 1999 becomes 1.
		 */
		public JSONObject toJson() {
			JSONObject json = new JSONObject();
			try {
				json.put("h", hash);
				json.put("ID", mvId);
				json.put("A", action);
				json.put("T", day);
				json.put("C", count);
				json.put("f", sourceInt);
				json.put("s", flag);
				json.put("dt", duration/1000);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		/**
		 * Unlike entry equality, group equality also needs an equal hash, compared
		 * case-sensitively. A null hash never matches.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof VideoRecEntry) {
				if (obj == null || hash == null) {
					return false;
				}
				VideoRecEntry entry = (VideoRecEntry) obj;
				return action == entry.action && hash.equals(entry.getHashValue()) &&
						mvId == entry.getMvId() && day == MyMusicHelper.toDay(entry.getAddTime());
			} else if (obj instanceof VideoRecGroup) {
				if (hash == null) {
					return false;
				}
				VideoRecGroup group = (VideoRecGroup) obj;
				return action == group.action && hash.equals(group.hash) &&
						mvId == group.mvId && day == group.day;
			}
			return super.equals(obj);
		}

		@Override
		public int hashCode() {
			return mvId;
		}

		/**
		 * Blanks the hash when mvId is positive, so two groups with the same positive mvId match
		 * whatever hash their entries had. The hash is kept for entries without a positive id. The
		 * entry's sourceInt seeds flag, while sourceInt starts at 1.
		 */
		public static VideoRecGroup fromEntry(VideoRecEntry entry) {
			VideoRecGroup group = new VideoRecGroup();
			group.hash = entry.getMvId() > 0? "" : entry.getHashValue();
			group.mvId = entry.getMvId();
			group.action = entry.getAction();
			group.day = MyMusicHelper.toDay(entry.getAddTime());
			group.lastTime = entry.getAddTime();
			group.count = 1;
			group.sourceInt = 1;
			group.flag = entry.getSourceInt();
			group.duration = entry.getDuration();
			return group;
		}

		/**
		 * Keys are not checked here. The entry's sourceInt bits are OR-ed into flag (1 then 4
		 * gives 5), duration and lastTime keep their maximum, and count grows by one.
		 */
		public void merge(VideoRecEntry entry) {
			this.flag |= entry.getSourceInt();
			this.duration = Math.max(duration, entry.duration);
			lastTime = Math.max(this.lastTime, entry.addTime);
			count++;
		}

		/**
		 * Orders by lastTime without subtracting, so nothing overflows. With descending set to
		 * true, the newest group comes first.
		 */
		public static Comparator<VideoRecGroup> timeComparator(final boolean descending) {
			return new Comparator<VideoRecGroup>() {
				@Override
				public int compare(VideoRecGroup first, VideoRecGroup second) {
					if (first.lastTime == second.lastTime) {
						return 0;
					}

					int end = descending ? -1 : 1;
					return end * (first.lastTime > second.lastTime ? 1 : -1);
				}
			};
		}
	}
}
