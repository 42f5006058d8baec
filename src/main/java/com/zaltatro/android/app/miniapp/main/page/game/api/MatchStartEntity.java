package com.zaltatro.android.app.miniapp.main.page.game.api;

/**
 * The answer to a match request (read by Gson): the key the match is then queried by, and the
 * user's level (segment). errcode 373411 refuses the match.
 */
public class MatchStartEntity {
    private int errcode;
    private DataBean data;

    public int getErrcode() {
        return errcode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String match_key;
        private int segment;

        public String getMatch_key() {
            return match_key;
        }

        public int getSegment() {
            return segment;
        }
    }
}
