package com.zaltatro.common.msgcenter.entity;

/** The user's setting of one message tag (a chat or a kind of notice): its state and its group-notify flag. */
public class MsgTagSetting {
    public String tag;
    public int status;
    public int notifyFlag;
}
