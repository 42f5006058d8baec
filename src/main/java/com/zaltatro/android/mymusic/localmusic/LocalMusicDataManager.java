package com.zaltatro.android.mymusic.localmusic;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.LocalMusic;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ArrayList;

/**
 * The local songs grouped by what the filter panel offers: language, quality level, year, rhythm
 * (slow below 90 beats a minute, medium to 120, fast above) and genre. Songs without the value are
 * in no group of it.
 */
public class LocalMusicDataManager {

    private static final LocalMusicDataManager INSTANCE = new LocalMusicDataManager();

    public static LocalMusicDataManager getInstance() {
        return INSTANCE;
    }

    private interface Key {
        String of(LocalMusic music);
    }

    private Map<String, List<LocalMusic>> group(Key key) {
        Map<String, List<LocalMusic>> groups = new LinkedHashMap<String, List<LocalMusic>>();
        for (LocalMusic music : LocalMusicHelper.getLocalMusics(true)) {
            String name = music == null ? null : key.of(music);
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            List<LocalMusic> list = groups.get(name);
            if (list == null) {
                list = new ArrayList<LocalMusic>();
                groups.put(name, list);
            }
            list.add(music);
        }
        return groups;
    }

    public Map<String, List<LocalMusic>> getLanguageGroups() {
        return group(music -> music.getLanguage());
    }

    /** The groups the user moves songs between: a song's own group, else its language (LocalMusicHelper.getDefaultFolderName). */
    public Map<String, List<LocalMusic>> getGroups() {
        return group(music -> TextUtils.isEmpty(music.getFolderName()) ? LocalMusicHelper.getDefaultFolderName(music) : music.getFolderName());
    }

    public Map<String, List<LocalMusic>> getQualityGroups() {
        return group(music -> music.getQualityLevel() > 0 ? String.valueOf(music.getQualityLevel()) : null);
    }

    public Map<String, List<LocalMusic>> getYearGroups() {
        return group(music -> music.year);
    }

    public Map<String, List<LocalMusic>> getRhythmGroups() {
        return group(music -> music.getBpm() <= 0 ? null : music.getBpm() < 90 ? "慢" : music.getBpm() <= 120 ? "中" : "快");
    }

    public Map<String, List<LocalMusic>> getGenreGroups() {
        return group(music -> music.getGenre());
    }
}
