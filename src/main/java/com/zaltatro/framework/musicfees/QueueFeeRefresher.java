package com.zaltatro.framework.musicfees;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.List;

/**
 * Carries a song's new fee state to the play queue: after a purchase, a VIP change or a fresh fee
 * answer, the queue's copies of the song take the refreshed wrapper's fee fields, and songs that
 * the user may now play whole leave the listen part. A song to be bought keeps its listen part.
 */
public class QueueFeeRefresher {

    /** How the player goes on with the refreshed song. */
    public interface Callback {
        /** The refreshed song is the one playing: play it again at the current index. */
        void onResume(KGMusicWrapper wrapper);

        /** The refreshed song stands at index in the queue: play it there. */
        void onPlayAt(KGMusicWrapper wrapper, int index);

        /** The refreshed song isn't queued: insert it and play it. */
        void onInsertPlay(KGMusicWrapper wrapper);
    }

    /** Whether the user may play the song whole: a free one, or a VIP song with the music VIP. */
    static boolean canPlayWhole(KGMusicWrapper wrapper) {
        int privilege = wrapper.getPrivilege();
        return MusicFeeUtils.isFree(privilege)
                || (MusicFeeUtils.isVipSong(privilege) && UserPrefs.isMusicVipActive());
    }

    /** Copies the refreshed wrapper's fee fields to the queue's other copies of the song. */
    public static void refresh(KGMusicWrapper wrapper, List<KGMusicWrapper> queue) {
        if (wrapper == null || queue == null) {
            return;
        }
        for (KGMusicWrapper item : queue) {
            if (item != null && item != wrapper && item.isSameSong(wrapper)) {
                item.setFeeType(wrapper.getFeeType());
                item.setTransParam(wrapper.getTransParam());
                item.setRestricted(wrapper.isRestricted());
                item.setListenPart(wrapper.isListenPart());
                item.setHashOffset(wrapper.getHashOffset());
            }
        }
    }

    /** Songs in the queue that the user may now play whole leave their listen part. */
    public static void refreshAll(List<KGMusicWrapper> queue) {
        if (queue == null) {
            return;
        }
        for (KGMusicWrapper item : queue) {
            if (item != null && item.isListenPart() && canPlayWhole(item)) {
                item.setListenPart(false);
                item.setHashOffset(null);
                item.setRestricted(false);
            }
        }
    }

    /**
     * Refreshes the queue from the wrapper, then plays it: again if it is the current song, at its
     * index if it is queued, else inserted.
     */
    public static void refreshPlaying(KGMusicWrapper wrapper, KGMusicWrapper current, List<KGMusicWrapper> queue,
                                      Callback callback) {
        if (wrapper == null || callback == null) {
            return;
        }
        refresh(wrapper, queue);
        if (current != null && current.isSameSong(wrapper)) {
            callback.onResume(wrapper);
            return;
        }
        int index = -1;
        if (queue != null) {
            for (int i = 0; i < queue.size(); i++) {
                KGMusicWrapper item = queue.get(i);
                if (item != null && item.isSameSong(wrapper)) {
                    index = i;
                    break;
                }
            }
        }
        if (index >= 0) {
            callback.onPlayAt(wrapper, index);
        } else {
            callback.onInsertPlay(wrapper);
        }
    }
}
