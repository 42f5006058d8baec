package com.zaltatro.android.mymusic.personalfm;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The songs that the user favourited into "我喜欢" while the app runs, by hash, for the personal
 * FM: they are added as they are favourited (MyMusicHelper.markFavorite, and the main screen when
 * a favourite succeeds), and removing songs from "我喜欢" (CloudMusicUtil) takes them out again. FavChangeEvent is posted after each change.
 */
public class PersonalFmFavHelper {

    private static final PersonalFmFavHelper INSTANCE = new PersonalFmFavHelper();

    private final Map<String, KGMusic> favs = new LinkedHashMap<String, KGMusic>();

    public static PersonalFmFavHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void addFav(KGMusic music) {
        if (music != null && !TextUtils.isEmpty(music.getHashValue())) {
            favs.put(music.getHashValue().toLowerCase(Locale.US), music);
        }
    }

    public synchronized void removeSong(String hash) {
        if (!TextUtils.isEmpty(hash)) {
            favs.remove(hash.toLowerCase(Locale.US));
        }
    }

    /** The personal FM's favourites changed. */
    public static class FavChangeEvent {
    }
}
