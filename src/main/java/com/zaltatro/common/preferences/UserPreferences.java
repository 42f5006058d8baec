package com.zaltatro.common.preferences;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;

/**
 * The signed-in user's details as the live-service side reads them: id, account, login type, sex,
 * nickname and avatar, and the nickname and avatar that a third-party sign-in gave each user id.
 */
public class UserPreferences {
    private static final UserPreferences INSTANCE = new UserPreferences();

    public static UserPreferences getInstance() {
        return INSTANCE;
    }

    public long getUserId() {
        return UserPrefs.getValidUserId();
    }

    public String getAccount() {
        return UserPrefs.getLoginAccountName();
    }

    public int getLoginType() {
        return UserPrefs.getLoginType();
    }

    public int getSex() {
        return PreferenceManager2.getInstance().getSex();
    }

    public String getNickname() {
        return UserPrefs.getNickname();
    }

    public String getAvatarUrl() {
        return UserPrefs.getUserAvatarUrl();
    }

    public String getNicknameOf(String userId) {
        return PreferenceManager2.getInstance().getString("third_nickname_" + userId, "");
    }

    public String getAvatarUrlOf(String userId) {
        return PreferenceManager2.getInstance().getString("third_avatar_" + userId, "");
    }
}
