package com.zaltatro.common.exception;

/**
 * Raised when a song cannot be handed to the playback service. Callers catch it around their play,
 * insert and next-play calls, log it and carry on.
 */
public class PlaybackException extends RuntimeException {
    public PlaybackException() {
        super();
    }

    public PlaybackException(String message) {
        super(message);
    }

    public PlaybackException(String message, Throwable cause) {
        super(message, cause);
    }

    public PlaybackException(Throwable cause) {
        super(cause);
    }
}
