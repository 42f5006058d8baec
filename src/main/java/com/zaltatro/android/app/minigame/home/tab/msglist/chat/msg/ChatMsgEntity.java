package com.zaltatro.android.app.minigame.home.tab.msglist.chat.msg;

import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;

/**
 * One message of a game chat, stored as JSON in the chat table: who sent it to whom, the text (or
 * an invite's JSON), its type, its send and invite states, whether it is the user's own and
 * whether it has been read.
 */
public class ChatMsgEntity implements INoProguard {
    /** The sender's user id. */
    private long uid;
    /** The other side of the chat. */
    private long targetUid;
    private String nickName;
    private String avatarUrl;
    /** The text, or the invite JSON of an invite. */
    private String content;
    /** 1 text or system, 2 invite. */
    private int msgType;
    /** 1 sent, 2 sending or failed. */
    private int msgState;
    private int msgInviteState;
    private boolean mine;
    private boolean hasRead;
    private long addTime;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getTargetUid() {
        return targetUid;
    }

    public void setTargetUid(long targetUid) {
        this.targetUid = targetUid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getMsgState() {
        return msgState;
    }

    public void setMsgState(int msgState) {
        this.msgState = msgState;
    }

    public int getMsgInviteState() {
        return msgInviteState;
    }

    public void setMsgInviteState(int msgInviteState) {
        this.msgInviteState = msgInviteState;
    }

    public boolean isMine() {
        return mine;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    public boolean isHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }
}
