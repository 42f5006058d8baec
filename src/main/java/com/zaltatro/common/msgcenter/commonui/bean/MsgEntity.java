package com.zaltatro.common.msgcenter.commonui.bean;

/**
 * A message shown by the app's own message views that carries its content as JSON: its type, read
 * from the content by parse, and its content written back by toJson.
 */
public abstract class MsgEntity {

    /** The message's type ("msgtype" of its content); -1 until known. */
    protected int msgType = -1;

    public int getMsgType() {
        return msgType;
    }

    /** Fills the message from its JSON content. */
    public abstract void parse(String content);

    /** The message's JSON content, or null for a message that is only received. */
    public abstract String toJson();
}
