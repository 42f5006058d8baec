/*
 * Wraps a single user id, set once in the constructor and only read afterwards.
 */
package com.zaltatro.common.userCenter;

public class UserIdWrapper {
    
    private long userId;
    
    public UserIdWrapper(long userId) {
        this.userId = userId;
    }
    
    public long getUserId() {
        return userId;
    }
}
