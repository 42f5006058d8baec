/*
 * Keeps Personal FM state in two stores. Static methods save and load the next-song list and its
 * MusicConInfo list through PersonalFmHelper. Their keys are built from the current FM mode
 * prefix, a fixed name and the user id. The singleton instance wraps a string map that restore
 * fills from a JSON preference at construction and that persist writes back on an io thread after
 * each put. refreshNextSongs, clearAll and getInstance all synchronize on the class object, so
 * they never overlap.
 */
package com.zaltatro.android.app.personalfm.cache;

import com.google.gson.Gson;
import com.zaltatro.android.app.personalfm.PersonalFmHelper;
import com.zaltatro.android.app.personalfm.middlepage.PersonalFmMiddlePage;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.mymusic.personalfm.PersonalFmLruMap;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.framework.service.entity.MusicConInfo;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;

import rx.functions.Action1;
import rx.Observable;
import rx.schedulers.Schedulers;

public class PersonalFmCache {

    private static volatile PersonalFmCache instance;
    /**
     * String-to-string map shared by put, get and persist; after construction every access locks
     * on this object.
     */
    private PersonalFmLruMap<String, String> cache = new PersonalFmLruMap<>(10);

    private PersonalFmCache() {
        restore();
    }

    public static PersonalFmCache getInstance() {
        if (instance == null) {
            synchronized (PersonalFmCache.class) {
                if (instance == null) {
                    instance = new PersonalFmCache();
                }
            }
        }
        return instance;
    }

    /**
     * The key follows the mode at call time: in mode 1282 with user id 123 it is
     * CLIMAX_KEY_NEXT_KGSONG123, so a list saved in one mode is not seen by loadNextSongs once the
     * mode changes.
     */
    public static void saveNextSongs(ArrayList<KGSong> songList) {
        PersonalFmHelper.saveSongList(getKeyPrefix(AudioEffectPreferences.getInstance().getPersonalFmMode()) + "KEY_NEXT_KGSONG" + UserPrefs.getValidUserId(), songList);
    }

    public static ArrayList<KGSong> loadNextSongs() {
        return PersonalFmHelper.loadSongList(getKeyPrefix(AudioEffectPreferences.getInstance().getPersonalFmMode()) + "KEY_NEXT_KGSONG" + UserPrefs.getValidUserId());
    }

    /**
     * Unlike the song list, the music info key has no mode prefix, so each user has one list
     * across all modes.
     */
    public static void saveMusicInfo(ArrayList<MusicConInfo> musicConInfoList) {
        PersonalFmHelper.saveMusicInfoList("KEY_MUSIC_INFO" + UserPrefs.getValidUserId(), musicConInfoList);
    }

    public static ArrayList<MusicConInfo> loadMusicInfo() {
        return PersonalFmHelper.loadMusicInfoList("KEY_MUSIC_INFO" + UserPrefs.getValidUserId());
    }

    /**
     * Saves the first three songs of the middle page's data manager, or fewer if the array is
     * shorter, as the next-song list. A null array saves nothing and leaves the old list in place.
     */
    public static void refreshNextSongs() {
        synchronized (PersonalFmCache.class) {
            int musicStyle = AudioEffectPreferences.getInstance().getPersonalFmMode();
            String keyPrefix = PersonalFmCache.getKeyPrefix(musicStyle);
            KGSong[] songs = PersonalFmMiddlePage.getInstance().getDataManager().getSongs();
            ArrayList<KGSong> buffer = new ArrayList<KGSong>();
            ArrayList<MusicConInfo> logBuffer = new ArrayList<MusicConInfo>();

            if (songs != null) {
                for (int i = 0; i < 3 && i < songs.length; i++) {
                    buffer.add(songs[i]);
                }
                // Only in mode 1282 is each buffered song's MusicConInfo looked up by hash; songs
                // without one are skipped, so logBuffer can be shorter than buffer.
                if (AudioEffectPreferences.getInstance().getPersonalFmMode() == 1282) {
                    for (KGSong song : buffer) {
                        String hash = song.getHashValue();
                        MusicConInfo info = PlaybackServiceUtil.getMusicConInfo(hash);
                        if (info != null) {
                            logBuffer.add(info);
                        }
                    }
                }
                PersonalFmHelper.saveSongList(keyPrefix + "KEY_NEXT_KGSONG" + UserPrefs.getValidUserId(), buffer);
                if (AudioEffectPreferences.getInstance().getPersonalFmMode() == 1282) {
                    PersonalFmHelper.saveMusicInfoList("KEY_MUSIC_INFO" + UserPrefs.getValidUserId(), logBuffer);
                }
            }
        }
    }

    /**
     * static synchronized takes the same class lock as refreshNextSongs, so a clear cannot
     * interleave with a refresh. It writes empty lists under the CLIMAX_, NORMAL_ and SMALL_ song
     * keys; the music info list is emptied only while the mode is 1282.
     */
    public static synchronized void clearAll() {
        ArrayList<KGSong> buffer = new ArrayList<KGSong>();
        ArrayList<MusicConInfo> logBuffer = new ArrayList<MusicConInfo>();
        String climaxKeyPrefix = "CLIMAX_";
        String normalKeyPrefix = "NORMAL_";
        String smallKeyPrefix = "SMALL_";
        PersonalFmHelper.saveSongList(climaxKeyPrefix + "KEY_NEXT_KGSONG" + UserPrefs.getValidUserId(), buffer);
        PersonalFmHelper.saveSongList(normalKeyPrefix + "KEY_NEXT_KGSONG" + UserPrefs.getValidUserId(), buffer);
        PersonalFmHelper.saveSongList(smallKeyPrefix + "KEY_NEXT_KGSONG" + UserPrefs.getValidUserId(), buffer);
        if (AudioEffectPreferences.getInstance().getPersonalFmMode() == 1282) {
            PersonalFmHelper.saveMusicInfoList("KEY_MUSIC_INFO" + UserPrefs.getValidUserId(), logBuffer);
        }
    }

    /**
     * The map lock is released before persist, so the JSON written later may already hold puts
     * made after this one.
     */
    public void put(String key, String value) {
        synchronized (cache) {
            cache.put(key, value);
        }
        persist();
    }

    public String get(String key) {
        synchronized (cache) {
            return cache.get(key);
        }
    }

    /**
     * The map is turned into JSON under its lock on Schedulers.io(), so no put can change it
     * mid-write.
     */
    public void persist() {
        Action1<String> action1 = new Action1<String>() {
            @Override
            public void call(String s) {
                Gson gson = new Gson();
                String json;
                synchronized (cache) {
                    json = gson.toJson(cache);
                }
                AudioEffectPreferences.getInstance().setPersonalFmPreloadAlbum(json);
            }
        };
        Observable.just("")
                .observeOn(Schedulers.io())
                .subscribe(action1);
    }

    public void restore() {
        Gson gson = new Gson();
        String json = AudioEffectPreferences.getInstance().getPersonalFmPreloadAlbum();
        // Gson reads the stored JSON as a raw HashMap; a null result leaves the map empty.
        HashMap<String, String> temp = gson.fromJson(json, HashMap.class);
        if (temp != null) {
            cache.putAll(temp);
        }
    }

    /**
     * Maps the mode from preferences to a key prefix: 1281 gives NORMAL_, 1282 CLIMAX_, 1283
     * SMALL_, 1284 DISCOVER_, and any other value falls back to NORMAL_.
     */
    public static String getKeyPrefix(int musicStyle) {
        switch (AudioEffectPreferences.getInstance().getPersonalFmMode()) {
            case 1281:
                return "NORMAL_";
            case 1282:
                return "CLIMAX_";
            case 1283:
                return "SMALL_";
            case 1284:
                return "DISCOVER_";
        }
        return "NORMAL_";
    }
}
