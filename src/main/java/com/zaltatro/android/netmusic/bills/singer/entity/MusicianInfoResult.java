package com.zaltatro.android.netmusic.bills.singer.entity;

/**
 * The signed-in user's musician figures (read by Gson): status 1 on success; in data the singer
 * id, whether the user is a certified musician (tme_star_status 1), and the totals of collections,
 * comments and heat shown on the mine tab's musician card.
 */
public class MusicianInfoResult {
    private int status;
    private int error_code;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public int getError_code() {
        return error_code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int singerid;
        private int tme_star_status;
        private int collection;
        private int comment;
        /** Heat arrives already formatted, e.g. "1.2万". */
        private String hot;

        public int getSingerid() {
            return singerid;
        }

        public int getTme_star_status() {
            return tme_star_status;
        }

        public int getCollection() {
            return collection;
        }

        public int getComment() {
            return comment;
        }

        public String getHot() {
            return hot;
        }
    }
}
