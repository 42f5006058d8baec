package com.zaltatro.android.mymusic;

import com.zaltatro.android.app.personalfm.exclusive.dislike.DislikeHelper;
import com.zaltatro.android.app.player.trashcan.TrashCanCache;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.SingerInfo;
import com.zaltatro.android.recommend.black.BlackItem;
import com.zaltatro.android.recommend.black.BlackListManager;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.Collections;

/**
 * Tells the recommendation side what the user no longer dislikes: a singer or song taken off the
 * blacklist (the type 19 list, as DislikeHelper keeps it), or a playing song that was favoured.
 * The requests run in the background.
 */
public class DislikeReporter {
    /** The blacklist of the recommendation pages. */
    private static final int BLACKLIST_TID = 19;

    /** The singer at position was taken off the blacklist. */
    public static void unblockSinger(int position, final SingerInfo info) {
        if (info == null) {
            return;
        }
        remove((BlackItem) DislikeHelper.createSingerBlacklistItem(System.currentTimeMillis(),
                info.getSingerId(), info.getSingerName()));
    }

    /** The song at position was taken off the blacklist. */
    public static void unblockSong(int position, final KGMusic song) {
        if (song == null) {
            return;
        }
        remove((BlackItem) DislikeHelper.createSongBlacklistItem(System.currentTimeMillis(),
                song.getHash(), song.getSongName()));
    }

    /** The song at position was put in the dustbin: it goes on the blacklist. */
    public static void reportGarbage(int position, final KGMusic song) {
        if (song == null) {
            return;
        }
        add((BlackItem) DislikeHelper.createSongBlacklistItem(System.currentTimeMillis(),
                song.getHash(), song.getSongName()));
    }

    /** The singer at position was put in the dustbin: the singer goes on the blacklist. */
    public static void reportGarbageSinger(int position, final SingerInfo info) {
        if (info == null) {
            return;
        }
        add((BlackItem) DislikeHelper.createSingerBlacklistItem(System.currentTimeMillis(),
                info.getSingerId(), info.getSingerName()));
    }

    private static void add(final BlackItem item) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                BlackListManager.getInstance(BLACKLIST_TID).addItem(item);
            }
        });
    }

    /** The playing song was favoured (true): it leaves the trash can of disliked songs. */
    public static void report(boolean favoured) {
        if (!favoured) {
            return;
        }
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        String hash = wrapper == null ? null : wrapper.getHashValue();
        if (hash != null) {
            new TrashCanCache().removeItems(Collections.singletonList(hash));
        }
    }

    /** The recommendation source was changed: each of its songs goes to the recommendation server. */
    public static void report(java.util.List<com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts.RecommendSettingSongCommonItem> songs) {
        if (songs == null) {
            return;
        }
        for (com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts.RecommendSettingSongCommonItem song : songs) {
            com.zaltatro.android.app.personalfm.RecommendSettingSync.sync(song);
        }
    }

    private static void remove(final BlackItem item) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                BlackListManager.getInstance(BLACKLIST_TID).removeItem(item);
            }
        });
    }
}
