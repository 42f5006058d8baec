package com.zaltatro.android.kuqun.kuqunchat.model;

/** Posted on the EventBus with a place picked to send in a chat. */
public class KuqunChatMsgEvent {
    private final KuqunChatMsg msg;

    public KuqunChatMsgEvent(KuqunChatMsg msg) {
        this.msg = msg;
    }

    public KuqunChatMsg getMsg() {
        return msg;
    }
}
