package com.zaltatro.android.app.player.musicpkg;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * Posted on the EventBus when a song of the music package needs its fee flow (buying or unlocking
 * it) started on the main screen, with the main screen's fee listener.
 */
public class MusicFeesEvent {

    private final KGMusicWrapper data;

    public MusicFeesEvent(KGMusicWrapper data) {
        this.data = data;
    }

    /** The song whose fee flow starts. */
    public KGMusicWrapper getData() {
        return data;
    }
}
