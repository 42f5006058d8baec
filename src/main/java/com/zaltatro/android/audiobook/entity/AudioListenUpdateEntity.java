package com.zaltatro.android.audiobook.entity;

/**
 * The server's count of followed audio books with new programs, read by Gson: status 1 is a good
 * answer; data.total is the count as text.
 */
public class AudioListenUpdateEntity {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String total;

        public String getTotal() {
            return total;
        }
    }
}
