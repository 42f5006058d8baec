package com.zaltatro.common.useraccount.api;

import com.zaltatro.android.useraccount.model.UserInfoChangeEvent;
import com.zaltatro.common.useraccount.entity.LoginInfo;

import de.greenrobot.event.EventBus;

/**
 * The outcome of the last profile change of the signed-in user: a refused upload or update is
 * kept until the next change starts (clearCache); a change that went through is posted to the
 * screens that show the profile.
 */
public class UserInfoManager {
    /** The type of the UserInfoChangeEvent of a changed profile picture. */
    public static final int CHANGE_AVATAR = 1;
    private static final UserInfoManager INSTANCE = new UserInfoManager();

    private LoginInfo lastLoginInfo;
    private UserUpdateProtocol.UpdateResult lastUpdateResult;

    public static UserInfoManager getInstance() {
        return INSTANCE;
    }

    public synchronized void clearCache() {
        lastLoginInfo = null;
        lastUpdateResult = null;
    }

    public synchronized void cacheLoginInfo(LoginInfo loginInfo) {
        lastLoginInfo = loginInfo;
    }

    public synchronized void cacheUpdateResult(UserUpdateProtocol.UpdateResult result) {
        lastUpdateResult = result;
    }

    public void notifyChanged() {
        EventBus.getDefault().post(new UserInfoChangeEvent(CHANGE_AVATAR));
    }
}
