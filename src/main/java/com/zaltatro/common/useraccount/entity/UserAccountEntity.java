package com.zaltatro.common.useraccount.entity;

/**
 * Posted when the signed-in user's account changed: changeType 1 the avatar, 2 or 3 the nickname
 * (content holds the new one), 4 the user level went up.
 */
public class UserAccountEntity {
    public final int changeType;
    public final String content;

    public UserAccountEntity(int changeType) {
        this(changeType, null);
    }

    public UserAccountEntity(int changeType, String content) {
        this.changeType = changeType;
        this.content = content;
    }
}
