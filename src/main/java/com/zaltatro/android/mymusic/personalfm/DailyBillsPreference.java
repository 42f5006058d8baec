/*
 * Stores timestamps, counters, flags and expiry times in one named preference store through
 * BasePreference's read and write helpers, reached through a lazily created singleton. Most keys
 * get the current UserPrefs.getValidUserId() appended, so each user has separate entries and a
 * change of user changes which entries are read. The first-start flags, the discover-tip count and
 * time and the last active-recommend time are shared by all users. Missing entries read as 0 or
 * true, except the pre-show count, which reads as -10. Increment methods read and then write, and
 * are synchronized on this instance.
 */
package com.zaltatro.android.mymusic.personalfm;

import com.zaltatro.common.preferences.BasePreference;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DateUtils2;

import java.util.Date;

public class DailyBillsPreference extends BasePreference {

	private static final String KEY_LAST_SHOW_NO_SOURCE = "KEY_LAST_SHOW_NO_SOURCE";
	private static final String KEY_IS_915_FIRST_START = "KEY_IS_915_FIRST_START";
	private static final String KEY_IS_920_FIRST_STARTII = "KEY_IS_920_FIRST_STARTII";
	private static final String KEY_USER_COLLECT_COUNT = "KEY_USER_COLLECT_COUNT";
	private static final String KEY_PRE_SHOW_COUNT = "KEY_PRE_SHOW_COUNT";
	private static final String KEY_SHOW_COUNT = "KEY_SHOW_COUNT";
	private static final String KEY_LAST_ACTIVE_RECOMMENT = "KEY_LAST_ACTIVE_RECOMMENT";
	private static final String KEY_PRE_SHOW_DIS_TIP = "KEY_PRE_SHOW_DIS_TIP";
	private static final String KEY_DISCOVER_TIP_COUNT = "KEY_DISCOVER_TIP_COUNT";

	private static final String KEY_PLAAYLIST_FLAG = "KEY_PLAAYLIST_FLAG";

	private static final String KEI_DAILY_ACTIVE_LIMIT = "KEI_DAILY_ACTIVE_LIMIT";

	private static final String KEY_ACTIVE_LIMIT = "KEY_ACTIVE_LIMIT";

	private static final String KEI_SPECIAL_ACTIVE_LIMIT = "KEI_SPECIAL_ACTIVE_LIMIT";

	private static final String KEY_DAILY_ACTIVE_FLAG = "KEY_DAILY_ACTIVE_FLAG";

	private static final String KEY_SPECIAL_ACTIVE_FLAG = "KEY_SPECIAL_ACTIVE_FLAG";

	private static final String KEY_PRE_UPLOAD_GUESS_SPECIAL = "KEY_PRE_UPLOAD_GUESS_SPECIAL";

	private static final String KEY_PRE_UPLOAD_VIDEO_LIST = "KEY_PRE_UPLOAD_VIDEO_LIST";

	private static final String KEY_PRE_FULL_UPLOAD_VIDEO_LIST = "KEY_PRE_FULL_UPLOAD_VIDEO_LIST";

	private static final String KEY_DAILY_PRE_UPLOAD = "KEY_DAILY_PRE_UPLOAD";

	private static final String KEY_DAILY_HIS_PRE_UPLOAD = "KEY_DAILY_HIS_PRE_UPLOAD";

	private static final String KEY_BLACKLIST_TRANSLATE = "KEY_BLACKLIST_TRANSLATE";

	private static final String KEY_BLACKLIST_PRE_SYNC = "KEY_BLACKLIST_PRE_SYNC";

	/**
	 * volatile so the double-checked locking in getInstance publishes a fully constructed instance
	 * to other threads.
	 */
	private static volatile DailyBillsPreference instance;

	private DailyBillsPreference(String deviceName) {
		super(deviceName);
	}

	/**
	 * The outer check skips the lock once the instance exists; the inner check stops two threads
	 * that both saw null from creating two instances.
	 */
	public static DailyBillsPreference getInstance() {
		if (instance == null) {
			synchronized (DailyBillsPreference.class) {
				if (instance == null) {
					instance = new DailyBillsPreference("DailyBillsPreference");
				}
			}
		}
		return instance;
	}

	public long getLastShowNoSource() {
		long id = UserPrefs.getValidUserId();
		// The key is the constant followed by the user id in decimal, so user 123 reads
		// "KEY_LAST_SHOW_NO_SOURCE123". A result of 0 means nothing has been stored.
		return readLong(KEY_LAST_SHOW_NO_SOURCE + id, 0);
	}

	public void setLastShowNoSource(long time) {
		long id = UserPrefs.getValidUserId();
		writeLong(KEY_LAST_SHOW_NO_SOURCE + id, time);
	}

	/**
	 * Reads true until setFirstStart915(false) is stored. Not tied to a user.
	 */
	public boolean isFirstStart915() {
		return readBoolean(KEY_IS_915_FIRST_START, true);
	}

	public void setFirstStart920(boolean flag) {
		writeBoolean(KEY_IS_920_FIRST_STARTII, flag);
	}

	public boolean isFirstStart920() {
		return readBoolean(KEY_IS_920_FIRST_STARTII, true);
	}

	public void setFirstStart915(boolean flag) {
		writeBoolean(KEY_IS_915_FIRST_START, flag);
	}

	public synchronized int getUserCollectCount() {
		long id = UserPrefs.getValidUserId();
		return readInt(KEY_USER_COLLECT_COUNT + id, 0);
	}

	/**
	 * Calls getUserCollectCount while holding this instance's lock; the lock is reentrant, so
	 * read, increment and write run without another synchronized method here interleaving.
	 */
	public synchronized void incrementUserCollectCount() {
		long id = UserPrefs.getValidUserId();
		int count = getUserCollectCount();
		count++;
		writeInt(KEY_USER_COLLECT_COUNT + id, count);
	}

	public synchronized int getPreShowCount() {
		long id = UserPrefs.getValidUserId();
		// Unlike the other counters, a missing entry reads as -10, not 0.
		return readInt(KEY_PRE_SHOW_COUNT + id, -10);
	}

	public synchronized int getShowCount() {
		long id = UserPrefs.getValidUserId();
		return readInt(KEY_SHOW_COUNT + id, 0);
	}

	public synchronized void incrementShowCount() {
		long id = UserPrefs.getValidUserId();
		int count = getShowCount();
		count++;
		writeInt(KEY_SHOW_COUNT + id, count);
	}

	public synchronized void setPreShowCount(int preShowCount) {
		long id = UserPrefs.getValidUserId();
		writeInt(KEY_PRE_SHOW_COUNT + id, preShowCount);
	}

	public synchronized void saveLastActiveRecommendTime() {
		// Stores wall-clock milliseconds under a single key shared by all users.
		writeLong(KEY_LAST_ACTIVE_RECOMMENT, System.currentTimeMillis());
	}

	public synchronized void incrementDiscoverTipCount() {
		int count = getDiscoverTipCount();
		count++;
		writeInt(KEY_DISCOVER_TIP_COUNT, count);
	}

	public synchronized int getDiscoverTipCount() {
		return readInt(KEY_DISCOVER_TIP_COUNT, 0);
	}

	/**
	 * Not synchronized and not per user, unlike the discover-tip counter beside it.
	 */
	public void savePreShowDiscoverTipTime() {
		writeLong(KEY_PRE_SHOW_DIS_TIP, System.currentTimeMillis());
	}

	public long getPreShowDiscoverTipTime() {
		return readLong(KEY_PRE_SHOW_DIS_TIP, 0);
	}

	/**
	 * Logs only when DebugLog.isDebug() is true. The value is stored as given.
	 */
	public void setPlaylistFlag(int flag) {
		if (DebugLog.isDebug()) {
			DebugLog.info("personfm_new", "Save flag: " + flag);
		}
		long id = UserPrefs.getValidUserId();
		writeInt(KEY_PLAAYLIST_FLAG + id, flag);
	}

	public int getPlaylistFlag() {
		long id = UserPrefs.getValidUserId();
		return readInt(KEY_PLAAYLIST_FLAG + id, 0);
	}

	public void setSpecialActiveFlag(int flag) {
		if (DebugLog.isDebug()) {
			DebugLog.info("personfm_new", "Save flag: " + flag);
		}
		long id = UserPrefs.getValidUserId();
		writeInt(KEY_SPECIAL_ACTIVE_FLAG + id, flag);
	}

	public int getDailyActiveFlag() {
		long id = UserPrefs.getValidUserId();
		return readInt(KEY_DAILY_ACTIVE_FLAG + id, 0);
	}

	public void setDailyActiveFlag(int flag) {
		if (DebugLog.isDebug()) {
			DebugLog.info("personfm_new", "Save flag: " + flag);
		}
		long id = UserPrefs.getValidUserId();
		writeInt(KEY_DAILY_ACTIVE_FLAG + id, flag);
	}

	public int getSpecialActiveFlag() {
		long id = UserPrefs.getValidUserId();
		return readInt(KEY_SPECIAL_ACTIVE_FLAG + id, 0);
	}

	public void setActiveLimit(int limit) {
		// Turns a day count into an absolute expiry in milliseconds. The 24L makes the product
		// long: limit 3 adds 259,200,000 ms to now, while in int arithmetic limit 25 would give
		// 2,160,000,000 and overflow past 2,147,483,647. A negative limit stores a time in the
		// past.
		long exp = System.currentTimeMillis() + limit * 24L * 3600 * 1000L;
		if (DebugLog.isDebug()) {
			DebugLog.info("personfm_new", "保存有效期: " + DateUtils2.format(new Date(exp), "yyyy-MM-dd HH:mm:ss"));
		}
		long id = UserPrefs.getValidUserId();
		writeLong(KEY_ACTIVE_LIMIT + id, exp);
	}

	/**
	 * Returns the stored absolute expiry time in milliseconds, or 0 if none was saved for this
	 * user.
	 */
	public long getActiveLimit() {
		long id = UserPrefs.getValidUserId();
		return readLong(KEY_ACTIVE_LIMIT + id, 0);
	}

	/**
	 * Same day-to-milliseconds expiry as setActiveLimit, kept under its own key.
	 */
	public void setSpecialActiveLimit(int limit) {
		long exp = System.currentTimeMillis() + limit * 24L * 3600 * 1000L;
		if (DebugLog.isDebug()) {
			DebugLog.info("personfm_new", "保存有效期: " + DateUtils2.format(new Date(exp), "yyyy-MM-dd HH:mm:ss"));
		}
		long id = UserPrefs.getValidUserId();
		writeLong(KEI_SPECIAL_ACTIVE_LIMIT + id, exp);
	}

	public long getSpecialActiveLimit() {
		long id = UserPrefs.getValidUserId();
		return readLong(KEI_SPECIAL_ACTIVE_LIMIT + id, 0);
	}

	/**
	 * Same expiry computation again, stored under the daily key.
	 */
	public void setDailyActiveLimit(int limit) {
		long exp = System.currentTimeMillis() + limit * 24L * 3600 * 1000L;
		if (DebugLog.isDebug()) {
			DebugLog.info("personfm_new", "保存有效期: " + DateUtils2.format(new Date(exp), "yyyy-MM-dd HH:mm:ss"));
		}
		long id = UserPrefs.getValidUserId();
		writeLong(KEI_DAILY_ACTIVE_LIMIT + id, exp);
	}

	public long getDailyActiveLimit() {
		long id = UserPrefs.getValidUserId();
		return readLong(KEI_DAILY_ACTIVE_LIMIT + id, 0);
	}

	/**
	 * Records the current time for this user; the getter below returns 0 until this runs once.
	 */
	public void savePreUploadGuessSpecialTime() {
		long id = UserPrefs.getValidUserId();
		writeLong(KEY_PRE_UPLOAD_GUESS_SPECIAL + id, System.currentTimeMillis());
	}

	public long getPreUploadGuessSpecialTime() {
		long id = UserPrefs.getValidUserId();
		return readLong(KEY_PRE_UPLOAD_GUESS_SPECIAL + id, 0);
	}

	public void savePreUploadVideoListTime() {
		long id = UserPrefs.getValidUserId();
		writeLong(KEY_PRE_UPLOAD_VIDEO_LIST + id, System.currentTimeMillis());
	}

	public long getPreUploadVideoListTime() {
		long id = UserPrefs.getValidUserId();
		return readLong(KEY_PRE_UPLOAD_VIDEO_LIST + id, 0);
	}

	public void savePreFullUploadVideoListTime() {
		long id = UserPrefs.getValidUserId();
		writeLong(KEY_PRE_FULL_UPLOAD_VIDEO_LIST + id, System.currentTimeMillis());
	}

	public long getPreFullUploadVideoListTime() {
		long id = UserPrefs.getValidUserId();
		return readLong(KEY_PRE_FULL_UPLOAD_VIDEO_LIST + id, 0);
	}

	/**
	 * Unlike the save methods that take the current time, the caller supplies the time value here.
	 */
	public void setDailyPreUploadTime(long time) {
		long id = UserPrefs.getValidUserId();
		writeLong(KEY_DAILY_PRE_UPLOAD + id, time);
	}

	public long getDailyPreUploadTime() {
		long id = UserPrefs.getValidUserId();
		return readLong(KEY_DAILY_PRE_UPLOAD + id, 0);
	}

	/**
	 * In debug builds it logs the user id that forms the key suffix.
	 */
	public int getBlacklistTranslate() {
		long id = UserPrefs.getValidUserId();
		if (DebugLog.isDebug()) {
			DebugLog.debug("DebugTranslate:", id + "");
		}
		return readInt(KEY_BLACKLIST_TRANSLATE + id, 0);
	}

	public void setBlacklistTranslate(int translate) {
		long id = UserPrefs.getValidUserId();
		writeInt(KEY_BLACKLIST_TRANSLATE + id, translate);
	}

	public long getBlacklistPreSyncTime() {
		long id = UserPrefs.getValidUserId();
		return readLong(KEY_BLACKLIST_PRE_SYNC + id, 0);
	}

	public void setBlacklistPreSyncTime(long time) {
		long id = UserPrefs.getValidUserId();
		writeLong(KEY_BLACKLIST_PRE_SYNC + id, time);
	}

	/**
	 * Kept under a key separate from setDailyPreUploadTime, so the two times are independent.
	 */
	public void setDailyHisPreUploadTime(long time) {
		long id = UserPrefs.getValidUserId();
		writeLong(KEY_DAILY_HIS_PRE_UPLOAD + id, time);
	}

	public long getDailyHisPreUploadTime() {
		long id = UserPrefs.getValidUserId();
		return readLong(KEY_DAILY_HIS_PRE_UPLOAD + id, 0);
	}
}
