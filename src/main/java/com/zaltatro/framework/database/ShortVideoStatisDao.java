/*
 * Reads the current user's recent short-video statistics from short_video_rec_statis and provides
 * value types for grouping them. queryRecent turns each row into an SvStatisticsNode. A
 * ShortVideoGroup starts from one node through fromNode, absorbs further nodes through merge and
 * is written out with toJson. A node and a group count as equal, even across the two types, when
 * action, id ignoring case and day all match. Both hash the id the same case-insensitive way, so
 * nodes and groups can meet in hash-based collections.
 */
package com.zaltatro.framework.database;

import android.database.Cursor;

import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortVideoStatisDao {
	private static String tag = "SvStatisticsDao";
	private static AtomicInteger rowCount = new AtomicInteger(0);

	/**
	 * Works like String.hashCode but folds each char through upper case and then lower case, so
	 * ids that are equal ignoring case hash alike. For example, "Ab" and "aB" both give 31*97+98 =
	 * 3105.
	 */
	private static int caseInsensitiveHash(String s) {
		int h = 0;
		for (int i = 0; i < s.length(); i++) {
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
		}
		return h;
	}

	/**
	 * 查询当前用户最近的 limit 条数据
	 */
	public static List<SvStatisticsNode> queryRecent(int limit) {
		// The user id and limit go straight into the SQL text, with the newest addtime first. The
		// method returns null when the query or row reading throws, but an empty list when the
		// provider returns no cursor.
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		sb.append(" *");
		sb.append(" FROM ");
		sb.append("short_video_rec_statis");
		sb.append(" WHERE ");
		sb.append("( ");
		sb.append("user_id").append(" = ");
		sb.append(UserPrefs.getValidUserId());
		sb.append(")");
		sb.append(" ORDER BY ");
		sb.append("addtime");
		sb.append(" DESC");
		sb.append(" LIMIT ");
		sb.append(limit);
		Cursor cursor = null;
		List<SvStatisticsNode> recentList = null;
		try {
			cursor = KGCommonApplication.getContext().getContentResolver()
					.query(ShortVideoRecStatisTable.tertiaryUri, null, sb.toString(), null, null);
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
	 * On an empty cursor, moveToFirst leaves it after the last row, so the loop adds nothing. A
	 * missing column throws from getColumnIndexOrThrow and is caught in queryRecent.
	 */
	private static List<SvStatisticsNode> fromCursor(Cursor cursor) {
		List<SvStatisticsNode> list = new ArrayList<SvStatisticsNode>();
		if (cursor == null) {
			return list;
		}

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String mvId = cursor.getString(cursor.getColumnIndexOrThrow("mvID"));
			int action = cursor.getInt(cursor.getColumnIndexOrThrow("action"));
			long addTime = cursor.getLong(cursor.getColumnIndexOrThrow("addtime"));
			int flag = cursor.getInt(cursor.getColumnIndexOrThrow("flag"));
			int sourceInt = cursor.getInt(cursor.getColumnIndexOrThrow("sourceInt"));
			int duration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));
			list.add(new SvStatisticsNode(mvId, action, addTime, flag, sourceInt, duration));
			cursor.moveToNext();
		}
		return list;
	}

	public static class SvStatisticsNode {
		String id;
		int action;
		long date;
		int flag;
		int sourceInt;
		int duration;

		public SvStatisticsNode(String id, int action, long date, int flag, int sourceInt, int duration) {
			this.id = id;
			this.action = action;
			this.date = date;
			this.flag = flag;
			this.sourceInt = sourceInt;
			this.duration = duration;
		}

		/**
		 * Two nodes match on action, on id ignoring case and on the toDay value of their dates, so
		 * records of one video action on one day collapse together. A null id never matches.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof SvStatisticsNode) {
				if (id == null) {
					return false;
				}
				SvStatisticsNode node = (SvStatisticsNode) obj;
				return action == node.action && id.equalsIgnoreCase(node.getId()) &&
						MyMusicHelper.toDay(date) == MyMusicHelper.toDay(node.getDate());
			} else if (obj instanceof ShortVideoGroup) {
				if (id == null) {
					return false;
				}
				ShortVideoGroup group = (ShortVideoGroup) obj;
				return action == group.action && id.equalsIgnoreCase(group.hash) &&
						MyMusicHelper.toDay(date) == group.day;
			}
			return super.equals(obj);
		}

		@Override
		public int hashCode() {
			return caseInsensitiveHash(id);
		}

		@Override
		public String toString() {
			return "SvStatisticsNode{" +
					"id='" + id + '\'' +
					", action=" + action +
					", date=" + date +
					", flag=" + flag +
					", sourceInt=" + sourceInt +
					", duration=" + duration +
					'}';
		}

		public String getId() {
			return id;
		}

		public int getAction() {
			return action;
		}

		public long getDate() {
			return date;
		}

		public int getSourceInt() {
			return sourceInt;
		}

		public int getDuration() {
			return duration;
		}
	}

	public static class ShortVideoGroup {
		String hash;
		int action;
		int day;
		long lastTime;
		int count;
		int groupSize;
		int sourceInt;
		int duration;

		/**
		 * dt is duration integer-divided by 1000, so 2500 is written as 2. A JSONException is
		 * printed, and the partly filled object is still returned.
		 */
		public JSONObject toJson() {
			JSONObject json = new JSONObject();
			try {
				json.put("ID", hash);
				json.put("A", action);
				json.put("T", day);
				json.put("C", count);
				json.put("f", groupSize);
				json.put("s", sourceInt);
				json.put("dt", duration / 1000);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof SvStatisticsNode) {
				if (this.hash == null) {
					return false;
				}
				SvStatisticsNode node = (SvStatisticsNode) obj;
				return action == node.getAction() && this.hash.equalsIgnoreCase(node.getId()) &&
						day == MyMusicHelper.toDay(node.getDate());
			} else if (obj instanceof ShortVideoGroup) {
				if (hash == null) {
					return false;
				}
				ShortVideoGroup group = (ShortVideoGroup) obj;
				return action == group.action && hash.equalsIgnoreCase(group.hash) && day == group.day;
			}
			return super.equals(obj);
		}

		@Override
		public int hashCode() {
			return caseInsensitiveHash(hash);
		}

		public static ShortVideoGroup fromNode(SvStatisticsNode node) {
			ShortVideoGroup group = new ShortVideoGroup();
			group.hash = node.getId();
			group.action = node.getAction();
			group.day = MyMusicHelper.toDay(node.getDate());
			group.lastTime = node.getDate();
			group.count = 1;
			group.groupSize = 1;
			group.sourceInt = node.getSourceInt();
			group.duration = node.getDuration();
			return group;
		}

		/**
		 * Keys are not compared, so only nodes equal to this group should be passed. Source bits
		 * are OR-ed together (1 then 2 gives 3), duration and lastTime keep their maximum, and
		 * count rises by one.
		 */
		public void merge(SvStatisticsNode node) {
			this.sourceInt |= node.getSourceInt();
			this.duration = Math.max(duration, node.duration);
			lastTime = Math.max(this.lastTime, node.date);
			count++;
		}

		/**
		 * Compares lastTime with > rather than subtracting longs, which avoids overflow.
		 * descending flips the sign, so a group at time 200 sorts ahead of one at 100.
		 */
		public static Comparator<ShortVideoGroup> timeComparator(final boolean descending) {
			return new Comparator<ShortVideoGroup>() {
				@Override
				public int compare(ShortVideoGroup first, ShortVideoGroup second) {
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
