package com.zaltatro.framework.netmusic.bills.protocol.singerfollow;

/** How many users follow a singer, as the server answered (status 1 on success). */
public class FollowCountResult {
    private int status;
    private Data data;

    public static class Data {
        private int count;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    public boolean isSuccess() {
        return status == 1;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
