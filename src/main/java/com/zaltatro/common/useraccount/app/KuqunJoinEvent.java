package com.zaltatro.common.useraccount.app;

/** Asks for the signed-in user to join a group chat (kuqun) by its id, as a sign-in screen's arguments asked. */
public class KuqunJoinEvent {
    public final int groupId;
    /** The poster's flag; the sign-in screens post false. */
    public final boolean flag;

    public KuqunJoinEvent(int groupId, boolean flag) {
        this.groupId = groupId;
        this.flag = flag;
    }
}
