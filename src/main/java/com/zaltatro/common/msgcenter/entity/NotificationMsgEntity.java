package com.zaltatro.common.msgcenter.entity;

/** A "notification" message as its page shows it: its id, title, text and the link it opens. */
public class NotificationMsgEntity {

    public String msgId;
    public String title;
    public String content;
    public String url;
}
