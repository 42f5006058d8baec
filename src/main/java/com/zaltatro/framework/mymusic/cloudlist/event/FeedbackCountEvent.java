package com.zaltatro.framework.mymusic.cloudlist.event;

/** Posted with the number of the user's feedback files still waiting to be uploaded, for the tip. */
public class FeedbackCountEvent {
    private final int count;

    public FeedbackCountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
