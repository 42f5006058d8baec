package com.zaltatro.android.common.utils;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes values into a song's extra data, the JSON object kept as a string that
 * {@link ExtraDataReader} reads back.
 */
public final class QueryResponse {

    private QueryResponse() {
    }

    /** Puts value under key into the song's extra data, keeping its other keys. */
    public static void putExtra(KGMusic music, String key, String value) {
        if (music == null || TextUtils.isEmpty(key)) {
            return;
        }
        JSONObject json;
        try {
            json = TextUtils.isEmpty(music.getExtraData()) ? new JSONObject() : new JSONObject(music.getExtraData());
        } catch (JSONException e) {
            json = new JSONObject();
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            return;
        }
        music.setExtraInfo(json.toString());
    }

    /** Puts value under key into the song's extra data (getExtraData), keeping its other keys. */
    public static void putExtra(KGSong song, String key, String value) {
        if (song == null || TextUtils.isEmpty(key)) {
            return;
        }
        JSONObject json;
        try {
            json = TextUtils.isEmpty(song.getExtraData()) ? new JSONObject() : new JSONObject(song.getExtraData());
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
