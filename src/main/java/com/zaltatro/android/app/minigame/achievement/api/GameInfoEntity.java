package com.zaltatro.android.app.minigame.achievement.api;

import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;

import java.util.List;

/**
 * A player's best results as the server answers them (read by Gson): an error code and, for each
 * game played, its id, name and icon, the score and the segment (rank level) reached, and when it
 * was last played ("yyyy-MM-dd hh:mm:ss").
 */
public class GameInfoEntity implements INoProguard {

    private int errcode;
    private DataBean data;

    public int getErrcode() {
        return errcode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements INoProguard {
        private List<GameListBean> game_list;

        public List<GameListBean> getGame_list() {
            return game_list;
        }

        public static class GameListBean implements INoProguard {
            private int game_id;
            private String game_name;
            private String icon_url;
            private int score;
            private int segment;
            private String update_time;

            public int getGame_id() {
                return game_id;
            }

            public String getGame_name() {
                return game_name;
            }

            public String getIcon_url() {
                return icon_url;
            }

            public int getScore() {
                return score;
            }

            public int getSegment() {
                return segment;
            }

            public String getUpdate_time() {
                return update_time;
            }
        }
    }
}
