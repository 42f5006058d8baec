package com.zaltatro.android.netmusic.discovery.dailybills;

/** Shared pieces of the daily recommendation list. */
public class DailyBillsHelper {

    private static final String KEY_PREFIX = "daily_bills_";

    /** The prefix of the daily list's keys in its preferences, before the key and the user id. */
    public static String getKeyPrefix() {
        return KEY_PREFIX;
    }
}
