package com.zaltatro.android.app.remixflutter.channel.api;

import java.util.List;

/**
 * The musician service's answer for a batch of users: status 1 with one entry per user (the
 * user, whether they are a musician, and the singer they are), or the error code and text.
 */
public class MusicInfoEntity {

    private int status;
    private int errcode;
    private String error;
    private List<MusicInfoBean> data;

    public int getStatus() {
        return status;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getError() {
        return error;
    }

    public List<MusicInfoBean> getData() {
        return data;
    }

    public static class MusicInfoBean {
        private long userid;
        private String username;
        private String avatar;
        private int sex;
        private boolean is_mixes_musician;
        private long singer_id;
        private String singer_name;
        private String singer_avatar;
        private int singer_status;

        public long getUserid() {
            return userid;
        }

        public String getUsername() {
            return username;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getSex() {
            return sex;
        }

        public boolean getIs_mixes_musician() {
            return is_mixes_musician;
        }

        public long getSinger_id() {
            return singer_id;
        }

        public String getSinger_name() {
            return singer_name;
        }

        public String getSinger_avatar() {
            return singer_avatar;
        }

        public int getSinger_status() {
            return singer_status;
        }
    }
}
