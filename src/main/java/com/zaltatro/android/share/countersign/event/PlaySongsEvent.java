package com.zaltatro.android.share.countersign.event;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.player.manager.Initiator;

/**
 * Asks the screen that receives it to play the songs of a countersign, from the given source.
 */
public class PlaySongsEvent {
    private final KGSong[] songs;
    private final Initiator source;

    public PlaySongsEvent(KGSong[] songs, Initiator source) {
        this.songs = songs;
        this.source = source;
    }

    public KGSong[] getSongs() {
        return songs;
    }

    public Initiator getSource() {
        return source;
    }
}
