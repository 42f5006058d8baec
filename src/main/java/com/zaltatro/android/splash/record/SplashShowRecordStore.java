package com.zaltatro.android.splash.record;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.splash.model.SplashAd;
import com.zaltatro.android.splash.util.SplashUtils;
import com.zaltatro.common.app.KGCommonApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The show records of the splash ads by ad id, kept in the app's preferences: changes stay in
 * memory until {@link #commit()} writes them.
 */
public class SplashShowRecordStore {

    private static final String PREFS = "splash_show_record";
    private static final String KEY_RECORDS = "records";
    private static Map<Integer, SplashShowRecord> records;

    private static SharedPreferences prefs() {
        return KGCommonApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static synchronized Map<Integer, SplashShowRecord> records() {
        if (records == null) {
            Map<Integer, SplashShowRecord> read = null;
            String json = prefs().getString(KEY_RECORDS, null);
            if (json != null) {
                try {
                    read = new Gson().fromJson(json, new TypeToken<HashMap<Integer, SplashShowRecord>>() {
                    }.getType());
                } catch (RuntimeException e) {
                    read = null;
                }
            }
            records = read != null ? read : new HashMap<Integer, SplashShowRecord>();
        }
        return records;
    }

    /** The record of the ad, or null if it never showed. */
    public static synchronized SplashShowRecord find(int adId) {
        return records().get(adId);
    }

    public static synchronized void save(SplashShowRecord record) {
        records().put(record.id, record);
    }

    /** The first show of an ad: its record starts from it. */
    public static synchronized void save(SplashAd splashAd) {
        SplashShowRecord record = new SplashShowRecord();
        record.id = splashAd.getId();
        record.showCount = 1;
        record.recentHaveClick = splashAd.isRecentHaveClick();
        record.recentHaveSkip = splashAd.isRecentHaveSkip();
        record.recentDisplayDuration = splashAd.getRecentDisplayDuration();
        record.durationMillis = splashAd.getDuration() * 1000L;
        record.recentDisplayTs = splashAd.getRecentDisplayTs();
        record.recentDisplayTime = SplashUtils.formatTime(splashAd.getRecentDisplayTs());
        record.redirect = splashAd.getRedirect();
        record.unifiedUrl = splashAd.getUnifiedUrl();
        save(record);
    }

    /** Writes the records. */
    public static synchronized void commit() {
        prefs().edit().putString(KEY_RECORDS, new Gson().toJson(records())).apply();
    }
}
