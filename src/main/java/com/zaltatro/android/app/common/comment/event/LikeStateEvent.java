package com.zaltatro.android.app.common.comment.event;

/**
 * The like state of a music-circle post changed on its detail page: the lists that show the post
 * take it over. mode is the new state as the page got it (1 liked); fromList tells whether a list
 * sent it, so a list does not apply its own change again.
 */
public class LikeStateEvent {
    private final String dynamicId;
    private final int mode;
    private final boolean fromList;

    public LikeStateEvent(String dynamicId, int mode, boolean fromList) {
        this.dynamicId = dynamicId;
        this.mode = mode;
        this.fromList = fromList;
    }

    public String getDynamicId() {
        return dynamicId;
    }

    public int getMode() {
        return mode;
    }

    public boolean isFromList() {
        return fromList;
    }
}
