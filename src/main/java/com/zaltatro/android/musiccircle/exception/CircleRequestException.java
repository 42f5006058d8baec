package com.zaltatro.android.musiccircle.exception;

/**
 * Carries the failure of a circle request (an API error, a read or a parse failure) out of an Rx
 * step that cannot throw a checked exception; the subscriber hands its payload on.
 */
public class CircleRequestException extends RuntimeException {
    private final Throwable payload;

    public CircleRequestException(Throwable payload) {
        super(payload);
        this.payload = payload;
    }

    public Throwable getPayload() {
        return payload;
    }
}
