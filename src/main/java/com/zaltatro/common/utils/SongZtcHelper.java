package com.zaltatro.common.utils;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;

/**
 * Marks the songs of a search result with the search's ztc mark and their rank among the songs,
 * "mark_rank" (as the search reports write it); no mark when the search has none.
 */
public class SongZtcHelper {

    public static void markZtc(KGSong song, String ztcFlag, int position) {
        if (song != null) {
            song.setZtcMark(TextUtils.isEmpty(ztcFlag) ? null : ztcFlag + "_" + position);
        }
    }
}
