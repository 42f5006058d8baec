package com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.user;

import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;

/**
 * The mini app user info reply (status 1 with data on success): the user's open id, avatar,
 * nickname and gender for the mini app.
 */
public class UserInfoResponse implements INoProguard {

    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements INoProguard {
        private String openid;
        private String avatar;
        private String nickname;
        private int gender;

        public String getOpenid() {
            return openid;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public int getGender() {
            return gender;
        }

        @Override
        public String toString() {
            return "DataBean{openid='" + openid + "', nickname='" + nickname + "', gender=" + gender + "}";
        }
    }
}
