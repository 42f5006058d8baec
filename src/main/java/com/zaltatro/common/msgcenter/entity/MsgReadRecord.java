package com.zaltatro.common.msgcenter.entity;

/**
 * How far the user has read one tag's messages: the last message and the last read one, the
 * unread count and when it was last added to. needSplit marks a tag "a:b" that stands for two.
 */
public class MsgReadRecord {
    public String tag;
    public long msgId;
    public long readMsgId;
    public long lastMsgId;
    public long addTime;
    public int count;
    public int msgType;
    public int status;
    public boolean needSplit;
}
