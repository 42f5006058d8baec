package com.zaltatro.common.msgcenter.badge;

/** Posted when the unread messages may have changed; refresh asks the badges to count them again. */
public class UnreadEvent {

    public final boolean refresh;

    public UnreadEvent(boolean refresh) {
        this.refresh = refresh;
    }
}
