package http;

import java.io.IOException;

/**
 * Stand-in for the status exception of the outside HTTP client library (package "http") that the
 * Flutter side's requests went through, which can't be had: an answer that came back with an HTTP
 * status that is not a success, and that status.
 */
public class StatusCodeException extends IOException {
    private final int statusCode;

    public StatusCodeException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
