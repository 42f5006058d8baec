package com.zaltatro.common.userinfo.entity;

/**
 * The signed-in user as the login session keeps it: id, account and token. LoginHelper builds it
 * from the cached token, and UserPrefs fills in what is missing from the stored keys.
 */
public class UserInfo2 {
    public long userId;
    public String account;
    public String token;
}
