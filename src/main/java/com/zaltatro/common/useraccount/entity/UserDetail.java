package com.zaltatro.common.useraccount.entity;

/**
 * What the account server tells of a user: the answer's status and error code, and the user's
 * profile (name, picture, VIP state, song and play-list counts).
 */
public class UserDetail {
    public int status;
    public int errorCode;
    /** The answer's data as the server sent it. */
    public String data;

    public String userId;
    public String uid;
    public String userName;
    public String nickname;
    public String pic;
    public String userPic;
    public long duration;
    public int mType;
    public int pGrade;
    public int songCount;
    public int songlistCount;
    public int favCount;
    public int listenCount;
    public int vipType;
    public int yType;
    public int vipStatus;
    public int vipFlag;
    public String vipIcon;

    /** Whether the server answered with status 1. */
    public boolean isSuccess() {
        return status == 1;
    }
}
