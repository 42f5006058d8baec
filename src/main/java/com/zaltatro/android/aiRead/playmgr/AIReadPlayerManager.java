package com.zaltatro.android.aiRead.playmgr;

import com.zaltatro.framework.service.util.CommonPlayerUtil;

/**
 * The AI reading pages' player as the make pages see it: the shared common player, which plays
 * their try-listens and read-aloud audio, apart from the music playback.
 */
public class AIReadPlayerManager {
    private static final AIReadPlayerManager INSTANCE = new AIReadPlayerManager();

    public static AIReadPlayerManager getInstance() {
        return INSTANCE;
    }

    private AIReadPlayerManager() {
    }

    public boolean isPlaying() {
        return CommonPlayerUtil.getInstance().isPlaying();
    }

    public void stop() {
        CommonPlayerUtil.getInstance().stop();
    }
}
