package com.zaltatro.framework.scan;

import android.text.TextUtils;

/**
 * Helpers for scanned and downloaded files.
 */
public class ScanUtil {

    /**
     * The name a file is shown under: "singer - song". The singer name wins over the singer
     * field; with neither, the song name alone.
     */
    public static String buildDisplayName(String songName, String singer, String singerName) {
        String artist = !TextUtils.isEmpty(singerName) ? singerName : singer;
        if (TextUtils.isEmpty(artist)) {
            return songName == null ? "" : songName;
        }
        if (TextUtils.isEmpty(songName)) {
            return artist;
        }
        return artist + " - " + songName;
    }
}
