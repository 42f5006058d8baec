package com.zaltatro.common.player.kgplayer;

import android.util.SparseArray;

/**
 * The play reports' error types (te) and the failure step (fs) that a player end code stands for.
 * Codes are entered with register; an end code that was not entered has no info.
 */
public class PlayerErrorCodes {

    public enum ErrorType {
        E1("E1"), E2("E2"), E3("E3"), E4("E4"), E5("E5"), E6("E6");

        private final String code;

        ErrorType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    public static class ErrorInfo {
        private final ErrorType type;
        private final int fs;

        public ErrorInfo(ErrorType type, int fs) {
            this.type = type;
            this.fs = fs;
        }

        public ErrorType getType() {
            return type;
        }

        public int getFs() {
            return fs;
        }
    }

    private static final SparseArray<ErrorInfo> CODES = new SparseArray<>();

    public static synchronized void register(int endCode, ErrorType type, int fs) {
        CODES.put(endCode, new ErrorInfo(type, fs));
    }

    /** The info of a player end code, or null when the code was not entered. */
    public static synchronized ErrorInfo getErrorInfo(int endCode) {
        return CODES.get(endCode);
    }
}
