/*
 * Event pairing a login flag with a user id; both are set only by the constructor, flag first.
 */
package com.zaltatro.android.userCenter.event;

public class LoginStateEvent
{

    private boolean login;
    private long userId;

    public LoginStateEvent(boolean login, long userId)
    {
        this.login = login;
        this.userId = userId;
    }

    public long getUserId()
    {
        return userId;
    }

    public boolean isLogin()
    {
        return login;
    }

}
