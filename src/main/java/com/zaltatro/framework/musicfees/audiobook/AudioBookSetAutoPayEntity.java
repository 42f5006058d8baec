package com.zaltatro.framework.musicfees.audiobook;

/**
 * The server's answer to switching automatic payment of an album's new programs, read by Gson:
 * status 1 means the switch took.
 */
public class AudioBookSetAutoPayEntity {
    private int status;

    public int getStatus() {
        return status;
    }
}
