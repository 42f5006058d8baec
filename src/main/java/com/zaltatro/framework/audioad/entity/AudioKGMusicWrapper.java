package com.zaltatro.framework.audioad.entity;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * The songs around an audio ad: the song being loaded, the one before it and the one after it.
 * The ad is chosen for the song it follows (the current one, or the previous one while nothing is
 * loaded yet) and the song it leads into.
 */
public class AudioKGMusicWrapper {
    private final KGMusicWrapper current;
    private final KGMusicWrapper previous;
    private final KGMusicWrapper next;

    public AudioKGMusicWrapper(KGMusicWrapper current, KGMusicWrapper previous, KGMusicWrapper next) {
        this.current = current;
        this.previous = previous;
        this.next = next;
    }

    public KGMusicWrapper getCurrentWrapper() {
        return current != null ? current : previous;
    }

    public KGMusicWrapper getPreviousWrapper() {
        return previous;
    }

    public KGMusicWrapper getNextWrapper() {
        return next;
    }

    public boolean isValid() {
        return getCurrentWrapper() != null || next != null;
    }

    /** The song before the ad (true) or after it (false). */
    public KGMusic getMusic(boolean before) {
        KGMusicWrapper wrapper = before ? getCurrentWrapper() : next;
        return wrapper != null ? wrapper.getKGMusic() : null;
    }

    /** A key of the song pair, so that one ad request serves one pair; with the next song or not. */
    public String getAdKey(boolean withNext) {
        KGMusicWrapper before = getCurrentWrapper();
        String key = before != null ? before.getHashValue() : "";
        return withNext && next != null ? key + "_" + next.getHashValue() : key;
    }

    @Override
    public String toString() {
        return "AudioKGMusicWrapper{current=" + describe(current) + ", previous=" + describe(previous)
                + ", next=" + describe(next) + "}";
    }

    private static String describe(KGMusicWrapper wrapper) {
        return wrapper == null ? "null" : wrapper.getDisplayName();
    }
}
