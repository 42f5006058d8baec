package com.zaltatro.common.userinfo;

import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.environment.UserPrefs;

/** Whether the signed-in user is still to bind a phone number to the account. */
public class BindPhoneChecker {

    /** The stored flag that the account has a phone number bound. */
    public static final int KEY_PHONE_BOUND = 10115;

    public static boolean needBindPhone() {
        return UserPrefs.hasValidUser() && !CommonStats.getInstance().getBoolean(KEY_PHONE_BOUND, false);
    }
}
