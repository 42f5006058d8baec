package com.zaltatro.android.app.minigame.api;

/**
 * The answer to a single-player game's score (read by Gson): the score sent and the score the
 * server kept.
 */
public class ScoreResultEntity {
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
        private int origin_score;
        private int final_score;

        public int getOrigin_score() {
            return origin_score;
        }

        public int getFinal_score() {
            return final_score;
        }
    }
}
