package com.zaltatro.android.app.minigame.api;

import java.util.List;

/**
 * The games two players have both played (read by Gson).
 */
public class GetSameGamesEntity {
    private int status;
    private int errcode;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public int getErrcode() {
        return errcode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<GamesBean> games;

        public List<GamesBean> getGames() {
            return games;
        }

        /** One shared game; game_class is the category it is listed under. */
        public static class GamesBean extends GameListEntity.DataBean {
            private int game_class;

            public int getGame_class() {
                return game_class;
            }
        }
    }
}
