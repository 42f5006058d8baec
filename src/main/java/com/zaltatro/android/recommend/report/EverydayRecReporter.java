package com.zaltatro.android.recommend.report;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * Reports on songs of the daily recommendation. A recommended song carries its recommendation key,
 * which must travel with each copy of the song so that its plays and favourites are reported
 * against the recommendation.
 */
public class EverydayRecReporter {

    /** Gives the song the recommendation key of the playing wrapper. */
    public static void copyFromWrapper(KGMusic music, KGMusicWrapper wrapper) {
        if (music == null || wrapper == null) {
            return;
        }
        music.setRecommendKey(wrapper.getRecommendKey());
    }

    /** Hands the recommendation key on to a copy of the song, where the copy has none. */
    public static void copyFromMusic(KGMusic target, KGMusic source) {
        if (target == null || source == null) {
            return;
        }
        if (target.getRecommendKey() == null || target.getRecommendKey().length() == 0) {
            target.setRecommendKey(source.getRecommendKey());
        }
    }
}
