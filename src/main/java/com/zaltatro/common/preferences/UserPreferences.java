package com.zaltatro.common.preferences;

import com.zaltatro.common.environment.CommonStats;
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

    // ---- what a sign-out or an expired token resets

    /** The signed-in user's token ("0" once it expired). */
    public void setLoginToken(String token) {
        UserPrefs.setAccessToken(token);
    }

    /** The user's VIP type (key 25 of the shared state); 0 for none. */
    public void setVipLevel(int level) {
        CommonStats.getInstance().put(25, level);
    }

    /** The user's music package type (key 39 of the shared state); 0 for none. */
    public void setMusicPackType(int type) {
        CommonStats.getInstance().put(39, type);
    }

    /** The token, open id and nickname of the third-party sign-in ("" once signed out). */
    public void setThirdToken(String token) {
        PreferenceManager2.getInstance().putString("third_token", token);
    }

    public void setThirdOpenId(String openId) {
        PreferenceManager2.getInstance().putString("third_openid", openId);
    }

    public void setThirdNickname(String nickname) {
        PreferenceManager2.getInstance().putString("third_nickname", nickname);
    }
}
