package com.zaltatro.android.common.utils;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;

import org.json.JSONException;
import org.json.JSONObject;

/** Writes one value into a song's extra data, the JSON object that ExtraDataReader reads. */
public final class SongExtraUtil {

    private SongExtraUtil() {
    }

    /** Puts value under key, keeping the other keys; extra data that is not JSON starts anew. */
    public static void putExtra(KGSong song, String key, String value) {
        if (song == null || TextUtils.isEmpty(key)) {
            return;
        }
        JSONObject json;
        try {
            String extra = song.getExtraData();
            json = TextUtils.isEmpty(extra) ? new JSONObject() : new JSONObject(extra);
        } catch (JSONException e) {
            json = new JSONObject();
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            return;
        }
        song.setExtra(json.toString());
    }
}
