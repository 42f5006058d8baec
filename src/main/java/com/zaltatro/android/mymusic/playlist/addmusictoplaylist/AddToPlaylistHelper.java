package com.zaltatro.android.mymusic.playlist.addmusictoplaylist;

import java.util.HashSet;
import java.util.Set;

/**
 * The audio ids of the songs offered for adding to a playlist in this run: the song sources
 * register each song they list here.
 */
public class AddToPlaylistHelper {

    private static final AddToPlaylistHelper INSTANCE = new AddToPlaylistHelper();

    private final Set<Long> audioIds = new HashSet<>();

    public static AddToPlaylistHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void addAudioId(long audioId) {
        audioIds.add(audioId);
    }
}
