package com.zaltatro.android.netmusic.bills.singer.detail.data;

/**
 * The singer's place on the 5sing hall of fame's weekly chart (read by Gson): status 1 on success,
 * with the place and the chart's circle (block) in data.
 */
public class Singer5singResult {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int ranking;
        private String block_id;

        public int getRanking() {
            return ranking;
        }

        public String getBlock_id() {
            return block_id;
        }
    }
}
