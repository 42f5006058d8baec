package com.zaltatro.android.app.miniapp.main.page.game.api;

import java.util.List;

/** The game profiles of the users asked for (read by Gson): status 1 and errcode 0 on success. */
public class GameUserInfoEntity {
    private int status;
    private int errcode;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public int getErrcode() {
        return errcode;
    }

    public List<DataBean> getData() {
        return data;
    }

    /** One user's profile in the game: their level (segment) and score. */
    public static class DataBean {
        private long kugouid;
        private String nickname;
        private String headimg;
        private int gender;
        private int segment;
        private int score;

        public long getKugouid() {
            return kugouid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getHeadimg() {
            return headimg;
        }

        public int getGender() {
            return gender;
        }

        public int getSegment() {
            return segment;
        }

        public int getScore() {
            return score;
        }
    }
}
