package com.zaltatro.common.useraccount.entity;

import org.json.JSONObject;

/**
 * One account that a phone number holds, as the account list of a code sign-in shows it: the user,
 * the picture, how long ago it was last used, and the token that signs in to it (with the code).
 */
public class AccountItem {
    private long userId;
    private String userName;
    private String nickName;
    private String avatarIcon;
    private String duration;
    private String securityToken;

    public static AccountItem fromJson(JSONObject json) {
        AccountItem item = new AccountItem();
        item.userId = json.optLong("userid");
        item.userName = json.optString("username");
        item.nickName = json.optString("nickname");
        item.avatarIcon = json.optString("pic");
        item.duration = json.optString("duration");
        item.securityToken = json.optString("security_token");
        return item;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatarIcon() {
        return avatarIcon;
    }

    public String getDuration() {
        return duration;
    }

    public String getSecurityToken() {
        return securityToken;
    }
}
