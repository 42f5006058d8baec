package com.zaltatro.android.common.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the song an outside app hands over with the PLAYSONG broadcast: a JSON object naming the
 * song (hash, name); the parsed song waits for the player to pick it up.
 */
public class PlaySongHelper {

    private static volatile JSONObject pendingSong;

    public static synchronized void handle(String param) {
        if (param == null || param.length() == 0) {
            return;
        }
        try {
            JSONObject song = new JSONObject(param);
            if (song.optString("hash", "").length() > 0) {
                pendingSong = song;
            }
        } catch (JSONException e) {
            pendingSong = null;
        }
    }

    /** The song left to play, or null; clears it. */
    public static synchronized JSONObject takePendingSong() {
        JSONObject song = pendingSong;
        pendingSong = null;
        return song;
    }
}
