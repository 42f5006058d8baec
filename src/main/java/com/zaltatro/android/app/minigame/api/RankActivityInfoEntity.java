package com.zaltatro.android.app.minigame.api;

import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;

/**
 * The server's answer for the game rank activity (read by Gson): an error code and the activity
 * of the day: the game it runs on, its name, the text of its banner, the time left in
 * milliseconds (0 once it has ended) and the winners once it is over.
 */
public class RankActivityInfoEntity implements INoProguard {

    private int errcode;
    private DataBean data;

    public int getErrcode() {
        return errcode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements INoProguard {
        private int game_id;
        private String game_name;
        private String rank_activity_ad_text;
        private long lefttime;
        private Winner[] winners;

        public int getGame_id() {
            return game_id;
        }

        public String getGame_name() {
            return game_name;
        }

        public String getRank_activity_ad_text() {
            return rank_activity_ad_text;
        }

        public long getLefttime() {
            return lefttime;
        }

        public Winner[] getWinners() {
            return winners;
        }

        public static class Winner implements INoProguard {
            private String nickname;
            private String headimg;

            public String getNickname() {
                return nickname;
            }

            public String getHeadimg() {
                return headimg;
            }
        }
    }
}
