package com.zaltatro.android.app.crossplatform.bean;

import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;
import com.zaltatro.common.environment.UserPrefs;

/**
 * The signed-in user as the "user" business tells the other end: id, nickname and avatar
 * (0 and empty texts without a user). The other end's own field names are not known here; these
 * follow the protocol's snake_case.
 */
public class UserInfo implements INoProguard {
    public long user_id;
    public String nickname;
    public String avatar;

    public static UserInfo getCurrentUserInfo() {
        UserInfo info = new UserInfo();
        info.user_id = UserPrefs.getValidUserId();
        if (info.user_id > 0) {
            info.nickname = UserPrefs.getNickname();
            info.avatar = UserPrefs.getUserAvatarUrl();
        } else {
            info.nickname = "";
            info.avatar = "";
        }
        return info;
    }
}
