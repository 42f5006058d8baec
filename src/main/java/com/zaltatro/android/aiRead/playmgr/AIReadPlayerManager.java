package com.zaltatro.android.aiRead.playmgr;

import com.zaltatro.framework.service.util.CommonPlayerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The AI reading pages' player as the make pages see it: the shared common player, which plays
 * their try-listens and read-aloud audio, apart from the music playback. It keeps the works that
 * the AI reading player reads and the position of the one read now, so that the player can be
 * opened again on them.
 */
public class AIReadPlayerManager {
    private static final AIReadPlayerManager INSTANCE = new AIReadPlayerManager();

    public static AIReadPlayerManager getInstance() {
        return INSTANCE;
    }

    private final List<KGAIOpusData> playList = new ArrayList<>();
    private int currentIndex;

    private AIReadPlayerManager() {
    }

    /** The works that the AI reading player reads now, and the position of the one it reads. */
    public synchronized void setPlayList(List<KGAIOpusData> list, int index) {
        playList.clear();
        if (list != null) {
            playList.addAll(list);
        }
        currentIndex = index;
    }

    public synchronized List<KGAIOpusData> getPlayList() {
        return new ArrayList<>(playList);
    }

    public synchronized int getCurrentIndex() {
        return currentIndex;
    }

    /** The page that read stops: its reading ends (the list stays to open the page again). */
    public void release() {
        stop();
    }

    public boolean isPlaying() {
        return CommonPlayerUtil.getInstance().isPlaying();
    }

    public void stop() {
        CommonPlayerUtil.getInstance().stop();
    }
}
