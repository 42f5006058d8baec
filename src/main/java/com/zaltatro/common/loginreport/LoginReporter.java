package com.zaltatro.common.loginreport;

import com.zaltatro.common.useraccount.entity.LoginVerifyInfo;
import com.zaltatro.common.useraccount.entity.VerifyCodeParams;

/** What UserLoginManager reports of each sign-in: its success or failure, and how it was made. */
public interface LoginReporter {
    void reportSuccess(long userId, String account, int platform, String extra);

    void reportFailure(String account, int platform, int errorCode, String extra);

    /** The login mode (1 password, 2 token, 3 partner platform, 4 phone) and the checks the sign-in passed. */
    void reportMode(int loginMode, LoginVerifyInfo verifyInfo, VerifyCodeParams verifyParams);
}
