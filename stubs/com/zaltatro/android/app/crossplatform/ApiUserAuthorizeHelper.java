// Stand-in for the account server's authorization of another device (the "user" business of the
// cross-platform link asks it for a token for the other end). That sign-in service can't be had,
// so it always refuses: no token, which the link answers with status 0.
package com.zaltatro.android.app.crossplatform;

import com.zaltatro.android.app.crossplatform.business.UserInfoProtocol;

public class ApiUserAuthorizeHelper {

    /** The server's answer as JSON (status, errcode, error), or null when there is none. */
    public String generateToken(UserInfoProtocol.UserData request) {
        return null;
    }
}
