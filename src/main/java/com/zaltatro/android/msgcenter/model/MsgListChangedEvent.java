package com.zaltatro.android.msgcenter.model;

/**
 * Posted on the EventBus when the message centre's list changed (a tag's switch was set or a
 * message deleted), so that the lists showing it reload.
 */
public class MsgListChangedEvent {
}
