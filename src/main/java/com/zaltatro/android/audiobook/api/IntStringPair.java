/*
 * Holds an integer code and a message string, both set by the constructor and read only through
 * the getters.
 */
package com.zaltatro.android.audiobook.api;

public class IntStringPair {
    private int code;
    private String message;

    public IntStringPair(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
