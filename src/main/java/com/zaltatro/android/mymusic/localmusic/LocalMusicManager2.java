package com.zaltatro.android.mymusic.localmusic;

import android.util.SparseArray;

import com.zaltatro.android.common.entity.Playlist;

/**
 * The playlists that were opened from the local music pages, kept by their list id so that the
 * local pages find the same playlist object again (a newer copy of a list replaces the older one).
 */
public class LocalMusicManager2 {
    private static final LocalMusicManager2 INSTANCE = new LocalMusicManager2();

    private final SparseArray<Playlist> playlists = new SparseArray<>();

    public static LocalMusicManager2 getInstance() {
        return INSTANCE;
    }

    public synchronized void addPlaylist(Playlist playlist) {
        if (playlist != null) {
            playlists.put(playlist.getListId(), playlist);
        }
    }
}
