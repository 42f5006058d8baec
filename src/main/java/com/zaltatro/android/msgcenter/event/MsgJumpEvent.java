package com.zaltatro.android.msgcenter.event;

/**
 * Posted on the EventBus when a notification-centre message opens a page: type 1 a concert's
 * details, type 2 the concert list. {@code data} is the page's argument bundle.
 */
public class MsgJumpEvent {

    public final int type;
    public final Object data;

    public MsgJumpEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
