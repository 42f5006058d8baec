package com.zaltatro.framework.musicfees.audiobook;

/**
 * The server's answer to creating an audio book order, read by Gson: status 1 is a good answer;
 * data.uri carries the payment payload for the chosen pay channel.
 */
public class AudioBookOrderEntity {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String uri;

        public String getUri() {
            return uri;
        }
    }
}
