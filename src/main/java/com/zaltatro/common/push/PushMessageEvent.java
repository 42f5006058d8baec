package com.zaltatro.common.push;

import com.zaltatro.common.msgcenter.entity.MsgEntity;

/** A push message that the user opened, handed to the main screen to navigate. */
public class PushMessageEvent {

    private final MsgEntity msgEntity;

    public PushMessageEvent(MsgEntity msgEntity) {
        this.msgEntity = msgEntity;
    }

    public MsgEntity getMsgEntity() {
        return msgEntity;
    }
}
