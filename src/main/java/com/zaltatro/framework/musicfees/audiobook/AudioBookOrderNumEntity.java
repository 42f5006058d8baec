package com.zaltatro.framework.musicfees.audiobook;

/**
 * The server's answer to asking for a new order number, read by Gson: status 1 is a good answer and
 * data is the order number.
 */
public class AudioBookOrderNumEntity {
    private int status;
    private String data;

    public int getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }
}
