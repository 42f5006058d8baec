package com.zaltatro.android.app.eq.comment.event;

/**
 * Posted on the EventBus when the comment count of a sound-effect page changed: the page's tag and
 * its new count, which the multi-room page shows by its comment entry.
 */
public class CommentEvent {
    private final String tag;
    private final long partyNumber;

    public CommentEvent(String tag, long partyNumber) {
        this.tag = tag;
        this.partyNumber = partyNumber;
    }

    public String getTag() {
        return tag;
    }

    public long getPartyNumber() {
        return partyNumber;
    }
}
