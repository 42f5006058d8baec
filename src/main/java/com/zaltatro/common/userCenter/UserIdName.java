/*
 * Pairs a numeric user id with a user name in two public fields.
 */
package com.zaltatro.common.userCenter;

public class UserIdName {
    public long userId;
    public String userName;

    public UserIdName(long userId, String name) {
        this.userId = userId;
        this.userName = name;
    }
}
