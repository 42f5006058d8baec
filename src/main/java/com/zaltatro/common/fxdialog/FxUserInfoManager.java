package com.zaltatro.common.fxdialog;

import com.zaltatro.common.userinfo.cache.UserInfoHolder;

/**
 * The signed-in user's verify status in the live module (anchor level, fan level), which decides
 * whether the recommend-follow entry shows. The live module sets it when it loads the user, and
 * the entry clears it; until then there is none (null).
 */
public class FxUserInfoManager {
    private static final FxUserInfoManager INSTANCE = new FxUserInfoManager();

    private volatile UserInfoHolder.VerifyStatus verifyStatus;

    public static FxUserInfoManager getInstance() {
        return INSTANCE;
    }

    public UserInfoHolder.VerifyStatus getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(UserInfoHolder.VerifyStatus status) {
        this.verifyStatus = status;
    }
}
