package com.zaltatro.android.app.pendant;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the last pendant item (its message, and the id and time of the last close) across starts,
 * as the JSON of PendantItem.toJson, so the home page can show it again or hold it back.
 */
public class PendantRecorder {

    private static final String PREFS = "home_pendant_record";
    private static final String KEY_LAST = "last_item";

    private SharedPreferences prefs() {
        return KGCommonApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized void record(PendantItem item) {
        if (item == null) {
            return;
        }
        prefs().edit().putString(KEY_LAST, PendantItem.toJson(item).toString()).apply();
    }

    /** The last recorded item, or null when none was recorded. */
    public synchronized PendantItem getLast() {
        String json = prefs().getString(KEY_LAST, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return PendantItem.fromJson(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }
}
