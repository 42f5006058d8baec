package com.zaltatro.android.netmusic.search.exposure;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * Song checks shared by the search result rows and banners.
 */
public class SearchSongUtils {

    /** Whether the song is the entry the player holds now: the same mix id, else the same hash. */
    public static boolean isCurrentSong(KGSong song) {
        return PlaybackServiceUtil.isSameSong(PlaybackServiceUtil.getCurKGMusicWrapper(), song);
    }
}
