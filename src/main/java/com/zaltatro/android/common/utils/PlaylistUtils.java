package com.zaltatro.android.common.utils;

/** Helpers for the playlist that a song is listed and played from. */
public class PlaylistUtils {

    /**
     * The tag a song carries of the playlist it was listed in: the list's type or source, its id and
     * its name, joined by "_" (a missing name counts as empty), e.g. "2_1024_我喜欢".
     */
    /** Songs played from a list the user made (list type 0). */
    public static final int FLAG_CREATED_LIST = 1;
    /** Songs played from a list the user collected. */
    public static final int FLAG_COLLECTED_LIST = 2;

    /**
     * The flag of songs played from one of the user's lists: whether the list is one the user made
     * (type 0) or one collected; a list marked deleted (status 1) is a collected copy too.
     */
    public static int getPlaylistFlag(int listType, int status, String playlistName) {
        return listType == 0 && status != 1 ? FLAG_CREATED_LIST : FLAG_COLLECTED_LIST;
    }

    public static String buildSourceTag(int listType, int listId, String playlistName) {
        return listType + "_" + listId + "_" + (playlistName == null ? "" : playlistName);
    }
}
