package com.zaltatro.android.app.player.domain.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltatro.android.app.player.domain.ad.model.SongFilterState;
import com.zaltatro.common.app.KGCommonApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * The record ads that the user closed, clicked away or that reached their show limit: they are
 * kept removed across starts and filtered out of later queries.
 */
public class AdDbHelper {
    private static final String PREFS = "player_record_ad";
    private static final String KEY_REMOVED = "removed_keys";

    private static SharedPreferences prefs() {
        return KGCommonApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized void removeAd(String uniqueKey) {
        if (TextUtils.isEmpty(uniqueKey)) {
            return;
        }
        Set<String> removed = new HashSet<>(prefs().getStringSet(KEY_REMOVED, new HashSet<String>()));
        if (removed.add(uniqueKey)) {
            prefs().edit().putStringSet(KEY_REMOVED, removed).apply();
        }
    }

    public static synchronized SongFilterState getFilterState() {
        return new SongFilterState(prefs().getStringSet(KEY_REMOVED, new HashSet<String>()));
    }

    public static boolean isFiltered(SongFilterState state, String key) {
        return state != null && state.contains(key);
    }
}
