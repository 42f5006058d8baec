package com.zaltatro.framework.musicfees.audiobook;

/**
 * The server's answer to whether an album's new programs are paid automatically with coins, read
 * by Gson: status 1 is a good answer and data above 0 means automatic payment is on.
 */
public class AudioBookIsKubiAutoPayEntity {
    private int status;
    private int data;

    public int getStatus() {
        return status;
    }

    public int getData() {
        return data;
    }
}
