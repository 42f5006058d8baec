package com.zaltatro.android.app.player.comment.entity;

/** The answer to whether a song's singer has a Q&A page (Gson reads it by these names): status 1 with the page in data. */
public class SongCommentQAResult {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private long singer_id;
        private String singer_name;
        private String descibe;
        private String url;

        public long getSinger_id() {
            return singer_id;
        }

        public String getSinger_name() {
            return singer_name;
        }

        public String getDescibe() {
            return descibe;
        }

        public String getUrl() {
            return url;
        }
    }
}
