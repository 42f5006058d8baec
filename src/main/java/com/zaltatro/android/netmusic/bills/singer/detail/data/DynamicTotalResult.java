package com.zaltatro.android.netmusic.bills.singer.detail.data;

/** How many posts (dynamics) a singer has, as the server answers (read by Gson): status 1 on success. */
public class DynamicTotalResult {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int total;

        public int getTotal() {
            return total;
        }
    }
}
