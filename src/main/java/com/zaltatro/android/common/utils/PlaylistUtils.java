package com.zaltatro.android.common.utils;

/** Helpers for the playlist that a song is listed and played from. */
public class PlaylistUtils {

    /**
     * The tag a song carries of the playlist it was listed in: the list's type or source, its id and
     * its name, joined by "_" (a missing name counts as empty), e.g. "2_1024_我喜欢".
     */
    public static String buildSourceTag(int listType, int listId, String playlistName) {
        return listType + "_" + listId + "_" + (playlistName == null ? "" : playlistName);
    }
}
