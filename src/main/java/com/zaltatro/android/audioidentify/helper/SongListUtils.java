/*
 * Formats songs as "songId:position" strings with positions counting from 1, either for one song
 * or for a comma-joined list.
 */
package com.zaltatro.android.audioidentify.helper;

import com.zaltatro.android.common.entity.KGSong;

import java.util.List;

public class SongListUtils {

    /**
     * A single song always gets position 1, and null gives an empty string.
     */
    public static String formatSongIndex(KGSong song) {
        if (song == null) {
            return "";
        } else {
            return song.getSongId() + ":1";
        }
    }

    /** Build index string from list like "id1:1,id2:2" */
    public static String buildSongIndexList(List<KGSong> songs) {
        if (songs == null || songs.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        // Example: ids 5 and 9 build "5:1,9:2,", and the trailing comma is then cut off.
        for (int i = 0; i < songs.size(); i++) {
            sb.append(songs.get(i).getSongId());
            sb.append(":");
            sb.append(i + 1);
            sb.append(",");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }
}
