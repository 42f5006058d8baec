package com.zaltatro.android.kuqun.kuqunchat.event;

/** Posted on the EventBus when the state of a group chat room changes, so that the room's player updates. */
public class KuqunChatEvent {
}
