package com.zaltatro.android.common.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads one value out of a song's or file's extra data, a JSON object kept as a string. */
public final class ExtraDataReader {

    private ExtraDataReader() {
    }

    /** The string under key, or "" when the extra data is empty, not JSON or lacks the key. */
    public static String read(String extraData, String key) {
        if (TextUtils.isEmpty(extraData) || TextUtils.isEmpty(key)) {
            return "";
        }
        try {
            return new JSONObject(extraData).optString(key, "");
        } catch (JSONException e) {
            return "";
        }
    }
}
