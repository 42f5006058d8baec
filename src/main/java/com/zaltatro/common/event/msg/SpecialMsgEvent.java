package com.zaltatro.common.event.msg;

import com.zaltatro.common.msgcenter.entity.MsgSystemEntity;

import java.util.ArrayList;
import java.util.List;

/** The special system messages of a batch of new messages, for the pages that show them. */
public class SpecialMsgEvent {

    private List<MsgSystemEntity> msgList = new ArrayList<>();

    public SpecialMsgEvent setMsgList(List<MsgSystemEntity> msgList) {
        this.msgList = msgList == null ? new ArrayList<MsgSystemEntity>() : msgList;
        return this;
    }

    public List<MsgSystemEntity> getMsgList() {
        return msgList;
    }
}
