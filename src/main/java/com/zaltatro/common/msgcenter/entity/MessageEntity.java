package com.zaltatro.common.msgcenter.entity;

/**
 * One conversation row of the message center list: the latest message of a tag with its unread
 * count, and who it is with.
 */
public class MessageEntity {
    public String tag;
    /** The message's add time. */
    public long time;
    public String message;
    /** Unread messages of the tag. */
    public int count;
    public long msgId;
    /** The msg_type inside the message's content. */
    public int msgTypeCode;
    public int subType;
    public int source;
    /** The text the row shows. */
    public String firstMsg;
    public boolean excluded;
    /** The other user of a chat tag. */
    public long uid;
    public String nickName;
    public String avatarUrl;
    public int iconRes;
    /** 1 for a chat with a user. */
    public int chatType;
    /** The tag's status in the message settings (MsgSettingDao.getTagStatus). */
    public int status;
    public boolean longClickDisabled;
}
