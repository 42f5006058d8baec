/*
 * Plain holder for a chat message's user, room, type, title, count, flags and extra text, filled
 * through its one constructor.
 */
package com.zaltatro.android.app.msgchat.bean;

public class ChatMsgInfo {

    public long userId;
    public long roomId;
    public int type;
    public String title;
    public int count;
    public boolean enabled;
    public int status;

    public String extra;

    /**
     * The sole constructor always assigns index, so the -1 initializer is always replaced by the
     * caller's value.
     */
    public int index = -1;


    public ChatMsgInfo(long userId, long roomId, int type, String title,  int count, boolean enabled, int status, String extra, int index) {
        this.title = title;
        this.userId = userId;
        this.roomId = roomId;
        this.type = type;
        this.count = count;
        this.enabled = enabled;
        this.status = status;
        this.extra = extra;
        this.index = index;
    }
}
