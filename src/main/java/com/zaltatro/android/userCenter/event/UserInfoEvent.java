/*
 * Event in one of two shapes. The first constructor carries only the user info, leaving loggedIn
 * false and token and fromPage null. The second carries a login result, its token and the source
 * page, with info null. Receivers can tell the shapes apart by whether getInfo returns null.
 */
package com.zaltatro.android.userCenter.event;

import com.zaltatro.common.useraccount.entity.UserPrivateInfoResultInfo;

public class UserInfoEvent
{

    private UserPrivateInfoResultInfo info;

    private boolean loggedIn;
    private String token;
    private String fromPage;

    public UserInfoEvent(UserPrivateInfoResultInfo info)
    {
        this.info = info;
    }

    /** A sign-in that a web page finished for another part (fromPage): whether it succeeded, with its token. */
    public UserInfoEvent(boolean loggedIn, String token, String fromPage)
    {
        this.loggedIn = loggedIn;
        this.token = token;
        this.fromPage = fromPage;
    }

    public boolean isLoggedIn()
    {
        return loggedIn;
    }

    public String getToken()
    {
        return token;
    }

    public String getFromPage()
    {
        return fromPage;
    }

    public UserPrivateInfoResultInfo getInfo()
    {
        return info;
    }

}
