package com.zaltatro.common.msgcenter.entity;

/**
 * A friend request, kept as a message of the message center: who asks (uid, nickname, avatar),
 * what they wrote, where they found the user (sourceType 3 account search, 5 a group named
 * groupName) and when.
 */
public class FriendFansEntity extends MsgEntity {

    public String nickname;
    public String avatarUrl;
    public String applyMsg;
    public int sourceType;
    public String time;
    public String groupName;
}
