/*
 * Lazily created, process-wide singleton over a preference store named "DailyBillsPreference". The
 * keys for cache date, cache key and last request day are built per user: the DailyBillsHelper
 * prefix, then the key name, then the valid user id, so each account reads its own values. The
 * new-icon flag, last open date and birthday value use fixed keys that all users share.
 */
package com.zaltatro.android.netmusic.discovery.dailybills;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.preferences.BasePreference;

public class DailyBillsPreference extends BasePreference {
    /**
     * volatile lets double-checked locking in getInstance publish a fully constructed instance to
     * other threads.
     */
    private static volatile DailyBillsPreference instance = null;

    private DailyBillsPreference(String shortcut) {
        super(shortcut);
    }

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

    public void setPreCacheDate(long cacheDate) {
        // With prefix p and user id 42, the key is p followed by "KEY_PRE_CACHE_DATE42".
        writeLong(DailyBillsHelper.getKeyPrefix() + "KEY_PRE_CACHE_DATE" + UserPrefs.getValidUserId(), cacheDate);
    }

    public long getPreCacheDate() {
        // Returns 0 when nothing has been written yet for the current user.
        return readLong(DailyBillsHelper.getKeyPrefix() + "KEY_PRE_CACHE_DATE" + UserPrefs.getValidUserId(), 0L);
    }

    public void removeCached(String keyPrefix) {
        // Stores keyPrefix under the same per-user key that getPreCacheKey reads.
        writeString(DailyBillsHelper.getKeyPrefix() + "KEY_PRE_CACHE_KEY" + UserPrefs.getValidUserId(), keyPrefix);
    }

    /** The day (yyyyMMdd) the signed-in user's daily list was last fetched from the server. */
    public void setLastRequestDay(String day) {
        writeString(DailyBillsHelper.getKeyPrefix() + "KEY_LAST_REQUEST_DAY" + UserPrefs.getValidUserId(), day);
    }

    public String getPreCacheKey() {
        // Returns an empty string when unset.
        return readString(DailyBillsHelper.getKeyPrefix() + "KEY_PRE_CACHE_KEY" + UserPrefs.getValidUserId(), "");
    }

    public boolean shouldShowNewIcon() {
        // The flag is not tied to a user id and defaults to false.
        return readBoolean("KEY_DAILY_SHOW_NEW_ICON", false);
    }

    public void setShowNewIcon(boolean shoudShow) {
        writeBoolean("KEY_DAILY_SHOW_NEW_ICON", shoudShow);
    }

    public void setLastOpenDate(long lastOpenDate) {
        writeLong("KEY_LAST_OPEN_DATE", lastOpenDate);
    }

    public void setLastShowAlterBirthday(int alter) {
        writeInt("KEY_LAST_SHOW_ALTER_BIRTHDAY", alter);
    }

    public int getLastShowAlterBirthday() {
        // Returns 0 when nothing has been stored.
        return readInt("KEY_LAST_SHOW_ALTER_BIRTHDAY", 0);
    }
}
