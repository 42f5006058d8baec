package com.zaltatro.common.environment;

import com.zaltatro.common.entity.FxUserInfoEntity;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.userinfo.session.LoginHelper;

/**
 * The signed-in user as the live-service side sees it: the account id and token of the session,
 * and the live-service id, profile and coin balance kept beside them.
 */
public class UserEnvironment {
    static final String KEY_FANXING_ID = "fx_user_id";
    static final String KEY_COIN = "fx_coin";

    public static long getKugouId() {
        return UserPrefs.getValidUserId();
    }

    public static String getToken() {
        return LoginHelper.getInstance().getUserInfo().token;
    }

    public static long getFanxingId() {
        return PreferenceManager2.getInstance().getLong(KEY_FANXING_ID, 0L);
    }

    public static void setFanxingId(long id) {
        PreferenceManager2.getInstance().putLong(KEY_FANXING_ID, id);
    }

    public static FxUserInfoEntity getFxUserInfo() {
        return UserPrefs.getFanxingUserInfo();
    }

    public static void setFxUserInfo(FxUserInfoEntity userInfo) {
        UserPrefs.setFanxingUserInfo(userInfo);
    }

    public static void setCoin(double coin) {
        PreferenceManager2.getInstance().putFloat(KEY_COIN, (float) coin);
    }
}
