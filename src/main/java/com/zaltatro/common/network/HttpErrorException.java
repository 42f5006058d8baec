package com.zaltatro.common.network;

import java.io.IOException;

/** A request that failed at the HTTP level, with the error text its client gave. */
public class HttpErrorException extends IOException {

    private final String errorMessage;

    public HttpErrorException(String errorMessage) {
        super(errorMessage);
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
