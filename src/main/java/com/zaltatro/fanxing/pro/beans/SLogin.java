package com.zaltatro.fanxing.pro.beans;

/** The live service's answer to a sign-in: the live-service user id and whether the account is new (isNew 1). */
public class SLogin {
    public long userId;
    public int isNew;

    public long getUserId() {
        return userId;
    }

    public int getIsNew() {
        return isNew;
    }
}
