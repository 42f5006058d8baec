package com.zaltatro.android.userCenter.newest;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.KeyValueStore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/** Writes a length of time, given in seconds, as a clock: "mm:ss", or "h:mm:ss" from an hour on. */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    public static String format(long seconds) {
        long s = Math.max(0, seconds);
        long hours = s / 3600;
        long minutes = (s % 3600) / 60;
        long secs = s % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    public static String formatSeconds(long seconds) {
        return format(seconds);
    }

    public static String formatDuration(long seconds) {
        return format(seconds);
    }

    /**
     * A status of the user was deleted: it leaves the user's cached status list too (the answer
     * that the status list keeps under the user's id, its data.list entries by "did"), so that it
     * doesn't come back from the cache.
     */
    public static void notifyRemoved(long userId, long entityId) {
        if (entityId <= 0) {
            return;
        }
        KeyValueStore store = KeyValueStore.open(KGCommonApplication.getContext(), "UserCenterStatusList");
        String body = store.getString("" + userId);
        if (TextUtils.isEmpty(body)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(body);
            JSONObject data = root.optJSONObject("data");
            JSONArray list = data == null ? null : data.optJSONArray("list");
            if (list == null) {
                return;
            }
            JSONArray kept = new JSONArray();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item == null || item.optLong("did") != entityId) {
                    kept.put(list.opt(i));
                }
            }
            if (kept.length() != list.length()) {
                data.put("list", kept);
                store.put("" + userId, root.toString());
            }
        } catch (Exception e) {
            DebugLog.logError(e);
        }
    }
}
