package com.zaltatro.android.app.fanxing.fxshortvideo.entity;

/**
 * The answer to the count of short videos sung to a song's accompaniment (Gson reads it by these
 * field names): code 0 with the data on success.
 */
public class ChangSVCountEntity {
    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private int videoCount;

        public int getVideoCount() {
            return videoCount;
        }
    }
}
