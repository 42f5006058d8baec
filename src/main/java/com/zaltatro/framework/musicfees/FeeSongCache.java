package com.zaltatro.framework.musicfees;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands long song lists from a screen to the fee task that MusicFeesLauncher starts for them, by
 * key (too long to pass in an intent or a call). Each list is taken once: get removes it.
 */
public class FeeSongCache {
    private static final FeeSongCache INSTANCE = new FeeSongCache();

    private final Map<String, ArrayList<KGMusicWrapper>> wrappers = new HashMap<>();
    private final Map<String, ArrayList<KGSong>> songs = new HashMap<>();
    private final Map<String, ArrayList<KGSong>> downloadSongs = new HashMap<>();
    private final Map<String, ArrayList<SingerAlbum>> albums = new HashMap<>();

    public static FeeSongCache getInstance() {
        return INSTANCE;
    }

    private static <T> void put(Map<String, ArrayList<T>> map, String key, T[] items) {
        if (key != null && items != null) {
            map.put(key, new ArrayList<>(Arrays.asList(items)));
        }
    }

    public synchronized void putWrappers(String key, KGMusicWrapper[] items) {
        put(wrappers, key, items);
    }

    public synchronized ArrayList<KGMusicWrapper> getWrappers(String key) {
        return wrappers.remove(key);
    }

    public synchronized void putSongs(String key, KGSong[] items) {
        put(songs, key, items);
    }

    public synchronized ArrayList<KGSong> getSongs(String key) {
        return songs.remove(key);
    }

    public synchronized void putDownloadSongs(String key, KGSong[] items) {
        put(downloadSongs, key, items);
    }

    public synchronized ArrayList<KGSong> getDownloadSongs(String key) {
        return downloadSongs.remove(key);
    }

    public synchronized void putAlbums(String key, SingerAlbum[] items) {
        put(albums, key, items);
    }

    public synchronized ArrayList<SingerAlbum> getAlbums(String key) {
        return albums.remove(key);
    }
}
