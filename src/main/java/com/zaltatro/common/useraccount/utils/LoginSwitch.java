package com.zaltatro.common.useraccount.utils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;

/** Switches of the sign-in flow that the server's settings turn. */
public class LoginSwitch {
    static final ConfigKey SET_PASSWORD_AFTER_CODE_LOGIN = new ConfigKey("login_set_password_enabled");

    /** A code sign-in checks the code first and offers to set a password before signing in. */
    public static boolean isSetPasswordEnabled() {
        return ConfigManager.getInstance().getBoolean(SET_PASSWORD_AFTER_CODE_LOGIN, false);
    }
}
