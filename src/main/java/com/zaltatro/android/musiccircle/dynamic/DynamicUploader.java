package com.zaltatro.android.musiccircle.dynamic;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.KeyValueStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps the records of the dynamics the user posted on this device (newest first, one per file id,
 * at most {@link #MAX_RECORDS}), so the circle can show them before the feed service lists them.
 */
public class DynamicUploader {

    static final int MAX_RECORDS = 50;
    private static final String STORE_NAME = "music_zone_posted";
    private static final String KEY = "posted_dynamics";

    /** Adds the records in front of those kept; a record with the same file id replaces the older one. */
    public static synchronized void upload(List<DynamicConverter> records) {
        if (records == null) {
            return;
        }
        LinkedHashMap<String, DynamicConverter> merged = new LinkedHashMap<>();
        for (DynamicConverter record : records) {
            if (record != null && !TextUtils.isEmpty(record.fileId)) {
                merged.put(record.fileId, record);
            }
        }
        for (DynamicConverter record : load()) {
            if (!merged.containsKey(record.fileId)) {
                merged.put(record.fileId, record);
            }
        }
        JSONArray array = new JSONArray();
        try {
            for (DynamicConverter record : merged.values()) {
                if (array.length() >= MAX_RECORDS) {
                    break;
                }
                array.put(record.toJson());
            }
            store().put(KEY, array.toString());
        } catch (JSONException e) {
            DebugLog.e(e);
        }
    }

    /** The records kept, newest first. */
    public static synchronized List<DynamicConverter> load() {
        List<DynamicConverter> records = new ArrayList<>();
        String text = store().getString(KEY);
        if (TextUtils.isEmpty(text)) {
            return records;
        }
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    records.add(DynamicConverter.fromJson(array.optJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            DebugLog.e(e);
        }
        return records;
    }

    private static KeyValueStore store() {
        return KeyValueStore.get(KGApplication.getContext(), STORE_NAME);
    }
}
