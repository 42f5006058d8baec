package com.zaltatro.fanxing.allinone.base.animationrender.service.playback;

/**
 * An animation player's failure, handed to its PlaybackCallback: the render engine's error code and
 * the cause (-1 when the request held no model for the player).
 */
public class PlaybackException extends Exception {
    private final int errorCode;

    public PlaybackException(int errorCode, Throwable cause) {
        super("animation playback error " + errorCode, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** Writes the error and its cause to the log. */
    public void print() {
        printStackTrace();
    }
}
