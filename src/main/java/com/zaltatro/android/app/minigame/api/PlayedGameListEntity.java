package com.zaltatro.android.app.minigame.api;

import java.util.List;

/**
 * A player's games (read by Gson): those already played and those not played yet.
 */
public class PlayedGameListEntity {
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
        private List<PlayedGamesBean> played_games;
        private List<UnplayGamesBean> unplay_games;

        public List<PlayedGamesBean> getPlayed_games() {
            return played_games;
        }

        public List<UnplayGamesBean> getUnplay_games() {
            return unplay_games;
        }

        /** A game the player has played. */
        public static class PlayedGamesBean extends GameListEntity.DataBean {
        }

        /** A game the player has not played yet. */
        public static class UnplayGamesBean extends GameListEntity.DataBean {
        }
    }
}
