package com.zaltatro.android.netmusic.bills.singer.musician.entity;

/**
 * The answer to a musician task check (read by Gson): status 1 on success, and in data the beans
 * that finishing the task earned.
 */
public class MusicianTaskResult {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int bean_amount;

        public int getBean_amount() {
            return bean_amount;
        }
    }
}
