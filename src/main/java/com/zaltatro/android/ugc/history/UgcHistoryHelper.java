package com.zaltatro.android.ugc.history;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;

/**
 * Tells user-made (UGC) songs apart from catalogue songs for the play history.
 */
public class UgcHistoryHelper {

    /** A song is user-made when it carries UGC info. */
    public static boolean isUgcMusic(KGMusic music) {
        return music != null && !TextUtils.isEmpty(music.getUgcInfo());
    }
}
