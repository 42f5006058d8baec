package com.zaltatro.android.kuqun.kuqunchat.model;

import com.zaltatro.android.kuqun.kuqunchat.location.LocationResult;

/** A place picked on the location page for a chat: the page kind it is for, and the place. */
public class KuqunChatMsg {
    private final int pageType;
    private final LocationResult content;

    public KuqunChatMsg(int pageType, LocationResult content) {
        this.pageType = pageType;
        this.content = content;
    }

    /** The kind of chat page the pick is for (the page's getPageType). */
    public int getPageType() {
        return pageType;
    }

    public LocationResult getContent() {
        return content;
    }
}
