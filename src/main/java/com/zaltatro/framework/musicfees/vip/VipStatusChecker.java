package com.zaltatro.framework.musicfees.vip;

import com.zaltatro.common.environment.UserPrefs;

/** Whether a user may play the music that only paying users get: the signed-in user with an active music VIP or card. */
public class VipStatusChecker {

    public static boolean checkVip(long userId) {
        return userId > 0 && userId == UserPrefs.getUserId() && UserPrefs.isMusicVipOrCardActive();
    }
}
