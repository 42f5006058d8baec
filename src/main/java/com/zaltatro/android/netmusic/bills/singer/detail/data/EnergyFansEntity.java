package com.zaltatro.android.netmusic.bills.singer.detail.data;

/**
 * The signed-in user's energy given to the singer's chart push (read by Gson): status 1 on success,
 * with the user's contribution in data.
 */
public class EnergyFansEntity {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private long contribution;

        public long getContribution() {
            return contribution;
        }
    }
}
