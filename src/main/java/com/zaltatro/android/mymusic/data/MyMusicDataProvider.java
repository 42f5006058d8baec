package com.zaltatro.android.mymusic.data;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.mymusic.LocalMusicManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The local songs as LocalMusicManager last loaded them, for the pages that list or search them,
 * and the alphabet index of that list (the first row of each initial letter of the songs' sort
 * keys, "#" for any other initial).
 */
public class MyMusicDataProvider {

    public static final MyMusicDataProvider INSTANCE = new MyMusicDataProvider();
    public static final MyMusicDataProvider instance = INSTANCE;

    private MyMusicDataProvider() {
    }

    /** The loaded songs; null before the first load. */
    public static List<LocalMusic> getCachedMusicList() {
        List<LocalMusic> songs = LocalMusicManager.MyMusicDataProvider.getData();
        return songs.isEmpty() ? null : songs;
    }

    /** A copy of the loaded songs (empty before the first load) that the caller may change. */
    public static ArrayList<LocalMusic> getLocalMusicList() {
        return new ArrayList<LocalMusic>(LocalMusicManager.MyMusicDataProvider.getData());
    }

    public static HashMap<String, Integer> getLetterIndexMap() {
        HashMap<String, Integer> index = new HashMap<String, Integer>();
        List<LocalMusic> songs = LocalMusicManager.MyMusicDataProvider.getData();
        for (int i = 0; i < songs.size(); i++) {
            String letter = initialOf(songs.get(i).getSortKey());
            if (!index.containsKey(letter)) {
                index.put(letter, i);
            }
        }
        return index;
    }

    private static String initialOf(String key) {
        if (TextUtils.isEmpty(key)) {
            return "#";
        }
        char c = Character.toUpperCase(key.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }
}
