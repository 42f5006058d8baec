package com.zaltatro.android.musiczone.util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/** Reads the lists of strings that the playlist service sends as a JSON array (song names, review reasons). */
public class JsonListParser {

    /** The array's entries as text, in order; null when the text is empty or not a JSON array. */
    public static ArrayList<String> parseStringList(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(json);
            ArrayList<String> list = new ArrayList<String>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }
}
