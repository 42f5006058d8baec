package com.zaltatro.android.app.additionalui.queue.helper;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

/** Finds a song in a play queue. */
public final class QueueIndexHelper {
    private QueueIndexHelper() {
    }

    /** The index of the first entry whose music id is the given one, or -1 (also for a null queue). */
    public static int indexOf(KGMusicWrapper[] queue, long musicId) {
        if (queue == null) {
            return -1;
        }
        for (int i = 0; i < queue.length; i++) {
            if (queue[i] != null && queue[i].getMusicId() == musicId) {
                return i;
            }
        }
        return -1;
    }
}
