package com.zaltatro.common.player.queuehistory;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * A change of the play queue for the queue panel: 1 a new queue, 2 the queue's songs of a page, 3 the
 * queue's state, 4 the history pages stayed as they were, 5 the playback, 6 the queue was restored,
 * 7 back to the current queue, 8 go to page {@link #page}, 9 a song of a history queue was tapped.
 */
public class QueueEvent {
    public final int type;
    public KGMusicWrapper[] playlist;
    public int column;
    public int totalPage;
    public boolean playStatusChanged;
    public int page;

    public QueueEvent(int type) {
        this.type = type;
    }
}
