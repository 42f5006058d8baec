package com.zaltatro.android.recommend.report;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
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

    /**
     * Reports the collecting of a recommended list that the recommendation showed hidden: its
     * recommendation data (extraInfo), its global collection id and its special id.
     */
    public static void reportBasic(String extraInfo, String globalId, int specialId) {
        BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.FAVORITE_PLAYLIST_CLICK)
                .setFo("每日推荐")
                .setSvar1(extraInfo)
                .setGlobalCollectionId(globalId)
                .setScidAlbumid(String.valueOf(specialId)));
    }

    /** Reports the favouring of the songs that came from a recommendation, with their keys. */
    public static void report(java.util.List<? extends KGMusic> songs) {
        if (songs == null) {
            return;
        }
        for (KGMusic song : songs) {
            if (song == null || song.getRecommendKey() == null || song.getRecommendKey().length() == 0) {
                continue;
            }
            BackgroundServiceUtil.trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.FAV_SONG)
                    .setFo("每日推荐")
                    .setSvar1(song.getRecommendKey()));
        }
    }

    /** Gives the stored copy of a daily song the song's recommendation info as its key, where the copy has none. */
    public static void attach(KGMusic target, com.zaltatro.android.common.entity.KGSong song) {
        if (target == null || song == null) {
            return;
        }
        if (target.getRecommendKey() == null || target.getRecommendKey().length() == 0) {
            target.setRecommendKey(song.getRecSongInfo());
        }
    }
}
