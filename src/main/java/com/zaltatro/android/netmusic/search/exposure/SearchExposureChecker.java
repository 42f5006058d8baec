package com.zaltatro.android.netmusic.search.exposure;

import android.text.TextUtils;

import com.zaltatro.framework.database.SongDao;

import java.util.HashSet;

/**
 * Decides whether a search banner's song may be shown and played: it needs a page and audio, must
 * not be past its stop time (seconds), and plays once per run unless it always pops up.
 */
public final class SearchExposureChecker {

    private static final HashSet<String> shownIds = new HashSet<>();

    private SearchExposureChecker() {
    }

    public static synchronized boolean checkSong(SongDao.SongRow songRow) {
        if (songRow == null || TextUtils.isEmpty(songRow.url) || songRow.hasAudio != 1) {
            return false;
        }
        if (!TextUtils.isEmpty(songRow.stopTime)) {
            try {
                if (Long.parseLong(songRow.stopTime.trim()) * 1000L < System.currentTimeMillis()) {
                    return false;
                }
            } catch (NumberFormatException ignored) {
                // A stop time that is not a number sets no limit.
            }
        }
        if (songRow.alwaysPopup == 1) {
            return true;
        }
        return shownIds.add(String.valueOf(songRow.id));
    }
}
