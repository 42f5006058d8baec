package com.zaltatro.framework.service;

import com.zaltatro.common.player.base.PlayQueue;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * PlayerManager's play-mode switches. The play mode (1 in order, 2 repeat one, 3 shuffle) lives in
 * the play queue, which picks the next and the previous song by it; shuffle and repeat-one turn
 * on their mode and, turned off, go back to playing in order. Beside it: the seek mode, the retry
 * limit and the favorite, locked and offline flags of the playing song.
 */
class PlayModeManager {
    private final PlayQueue<KGMusicWrapper> queue;
    private PlayListener listener;
    private int seekMode;
    // a failed song gives way to the next one up to twice in a row (PlayerManager's instruction 7)
    private int retryLimit = 3;
    private boolean favorite;
    private boolean locked;
    private boolean offline;

    PlayModeManager(PlayQueue<KGMusicWrapper> queue) {
        this.queue = queue;
    }

    int getPlayMode() {
        return queue.getPlayMode();
    }

    void setPlayMode(int mode) {
        int old = queue.getPlayMode();
        queue.setPlayMode(mode);
        PlayListener l = listener;
        if (l != null && old != queue.getPlayMode()) {
            l.onPlayModeChanged(queue.getPlayMode());
        }
    }

    boolean isRepeatOne() {
        return getPlayMode() == PlayQueue.MODE_REPEAT_ONE;
    }

    boolean isRepeatAll() {
        return getPlayMode() == PlayQueue.MODE_REPEAT_ALL;
    }

    void setRepeatOne(boolean enabled) {
        setPlayMode(enabled ? PlayQueue.MODE_REPEAT_ONE : PlayQueue.MODE_REPEAT_ALL);
    }

    void setShuffle(boolean enabled) {
        setPlayMode(enabled ? PlayQueue.MODE_RANDOM : PlayQueue.MODE_REPEAT_ALL);
    }

    void setPlayListener(PlayListener listener) {
        this.listener = listener;
    }

    int getSeekMode() {
        return seekMode;
    }

    void setSeekMode(int mode) {
        seekMode = mode;
    }

    boolean isFavorite() {
        return favorite;
    }

    void setFavorite(boolean enabled) {
        favorite = enabled;
    }

    boolean isLocked() {
        return locked;
    }

    void setLocked(boolean enabled) {
        locked = enabled;
    }

    int getRetryLimit() {
        return retryLimit;
    }

    void setRetryLimit(int limit) {
        retryLimit = limit;
    }

    boolean isOffline() {
        return offline;
    }

    void setOffline(boolean enabled) {
        offline = enabled;
    }
}
