package com.zaltatro.framework.setting.comment;

import com.zaltatro.common.preferences.BasePreference;

/**
 * The login session as LoginHelper caches it: the token and user id JSON ("key_token_uid"), the
 * user name JSON ("key_username") and whether the user is signed in.
 */
public class LoginTokenSetting extends BasePreference {
    static final String KEY_TOKEN_UID = "key_token_uid";
    static final String KEY_USERNAME = "key_username";
    static final String KEY_LOGGED_IN = "key_logged_in";

    private static volatile LoginTokenSetting instance;

    private LoginTokenSetting(String name) {
        super(name);
    }

    public static LoginTokenSetting getInstance() {
        if (instance == null) {
            synchronized (LoginTokenSetting.class) {
                if (instance == null) {
                    instance = new LoginTokenSetting("login_token");
                }
            }
        }
        return instance;
    }

    public String getTokenJson() {
        return readString(KEY_TOKEN_UID, "");
    }

    public void setTokenJson(String json) {
        writeString(KEY_TOKEN_UID, json);
    }

    public String getUsernameJson() {
        return readString(KEY_USERNAME, "");
    }

    public void setUsernameJson(String json) {
        writeString(KEY_USERNAME, json);
    }

    public boolean isLoggedIn() {
        return readBoolean(KEY_LOGGED_IN, false);
    }

    public void setLoggedIn(boolean loggedIn) {
        writeBoolean(KEY_LOGGED_IN, loggedIn);
    }
}
