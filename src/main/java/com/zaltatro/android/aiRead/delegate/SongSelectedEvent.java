package com.zaltatro.android.aiRead.delegate;

import com.zaltatro.android.common.entity.KGSong;

/**
 * Posted when the listener picked the background song of an AI-read work, for the making screen of the container
 * that asked for it.
 */
public class SongSelectedEvent {
    public final KGSong song;
    public final int containerId;

    public SongSelectedEvent(KGSong song, int containerId) {
        this.song = song;
        this.containerId = containerId;
    }
}
