package com.zaltatro.android.app.additionalui.minibar.queue;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

/** Finds songs in a play queue and builds new queues. */
public final class QueueUtils {

    private QueueUtils() {
    }

    /** A queue of just this song. */
    public static KGMusicWrapper[] createQueue(KGMusicWrapper wrapper) {
        return new KGMusicWrapper[]{wrapper};
    }

    /** Where the song stands in the queue, or -1. */
    public static int indexOf(KGMusicWrapper[] queue, KGMusicWrapper wrapper) {
        if (queue == null || wrapper == null) {
            return -1;
        }
        for (int i = 0; i < queue.length; i++) {
            if (queue[i] == wrapper || (queue[i] != null && queue[i].isSameSong(wrapper))) {
                return i;
            }
        }
        return -1;
    }

    /** Where the first song of this mix id stands in the queue, or -1. */
    public static int indexOfMixId(KGMusicWrapper[] queue, long mixId) {
        if (queue == null) {
            return -1;
        }
        for (int i = 0; i < queue.length; i++) {
            if (queue[i] != null && queue[i].getMixId() == mixId) {
                return i;
            }
        }
        return -1;
    }
}
