package com.zaltatro.android.app.msgchat.bean;

/**
 * A group member as the chat shows them: the reply's status (1 on success), its error code and
 * message otherwise, the member's nickname and the group's name.
 */
public class GroupMemberInfo {
    public int status;
    public int errorCode;
    public String errorMessage;
    public String nickName;
    public String groupName;
}
