package com.zaltatro.android.app.crossplatform;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.ArrayDeque;

/**
 * Pushes the parts of a play queue one after another (the protocol before 2.0): a part goes out
 * when the one before it has been answered (the other end's end-of-sync, see response()); parts
 * asked for meanwhile wait in order.
 */
class PlayListSender {

    interface IRequestor {
        void requestPlayListInternal(String tag, KGMusicWrapper[] queue, int partStartIndex, int partEndIndex);
    }

    private static class Part {
        final String tag;
        final KGMusicWrapper[] queue;
        final int start;
        final int end;

        Part(String tag, KGMusicWrapper[] queue, int start, int end) {
            this.tag = tag;
            this.queue = queue;
            this.start = start;
            this.end = end;
        }
    }

    private final IRequestor requestor;
    private final ArrayDeque<Part> pending = new ArrayDeque<>();
    private boolean waiting;

    PlayListSender(IRequestor requestor) {
        this.requestor = requestor;
    }

    synchronized void request(String tag, KGMusicWrapper[] queue, int partStartIndex, int partEndIndex) {
        pending.add(new Part(tag, queue, partStartIndex, partEndIndex));
        if (!waiting) {
            sendNext();
        }
    }

    /** The other end has taken the last part sent. */
    synchronized void response() {
        waiting = false;
        sendNext();
    }

    synchronized void release() {
        pending.clear();
        waiting = false;
    }

    private void sendNext() {
        Part part = pending.poll();
        if (part != null) {
            waiting = true;
            requestor.requestPlayListInternal(part.tag, part.queue, part.start, part.end);
        }
    }
}
