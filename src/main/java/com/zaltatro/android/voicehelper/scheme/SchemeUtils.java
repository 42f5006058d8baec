package com.zaltatro.android.voicehelper.scheme;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** Checks on what other apps hand to the voice interface. */
public class SchemeUtils {

    /** text is one JSON object. */
    public static boolean isValidJson(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
