package com.zaltatro.android.msgcenter.event;

/**
 * Posted on the EventBus when a message of the message centre arrives or is opened: {@code type}
 * says what happened (2: a pushed chat or comment message is being opened), {@code tag} names the
 * message's conversation.
 */
public class MsgCenterEvent {

    public final int type;
    public final String tag;

    public MsgCenterEvent(int type, String tag) {
        this.type = type;
        this.tag = tag;
    }
}
