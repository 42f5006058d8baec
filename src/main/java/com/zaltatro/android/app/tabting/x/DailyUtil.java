package com.zaltatro.android.app.tabting.x;

import android.text.TextUtils;

import com.zaltatro.common.prefs.PreferenceManager2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The playlists (special ids) the daily recommendation showed, the newest last, up to 50. */
public class DailyUtil {
    private static final String KEY_SPECIAL_IDS = "daily_rec_special_ids";
    private static final int MAX_IDS = 50;

    public static synchronized void recordSpecialId(String specialId) {
        if (TextUtils.isEmpty(specialId)) {
            return;
        }
        String stored = PreferenceManager2.getInstance().getString(KEY_SPECIAL_IDS, "");
        List<String> ids = new ArrayList<>();
        if (!TextUtils.isEmpty(stored)) {
            ids.addAll(Arrays.asList(stored.split(",")));
        }
        ids.remove(specialId);
        ids.add(specialId);
        while (ids.size() > MAX_IDS) {
            ids.remove(0);
        }
        PreferenceManager2.getInstance().putString(KEY_SPECIAL_IDS, TextUtils.join(",", ids));
    }
}
