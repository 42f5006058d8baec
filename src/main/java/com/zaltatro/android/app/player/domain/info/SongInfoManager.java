package com.zaltatro.android.app.player.domain.info;

import com.zaltatro.android.app.player.domain.audioinfo.AudioInfoLoader;

/**
 * The song info that the player page has listeners on. When the page goes away it lets go of
 * them, so that no loaded info is handed to a part of a page that is gone.
 */
public class SongInfoManager {

    private static final SongInfoManager INSTANCE = new SongInfoManager();

    public static SongInfoManager getInstance() {
        return INSTANCE;
    }

    public void release() {
        AudioInfoLoader.getInstance().setListener(null);
    }
}
