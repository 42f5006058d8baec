/*
 * Classifies integer result codes by a linear search of two fixed tables, and groups them with
 * code 26 into one ignorable set.
 */
package com.zaltatro.android.app.miniapp.utils;

public class MiniAppErrorCodes {

    private static final int[] errorCodes = {
            201, 400, 600, 402, 1301, 1302, 1303, 1304, 1306, 1308,
    };

    private static final int[] notModifiedCodes = {
            304,
    };

    public static boolean isKnownError(int code) {
        for (int errorCode : errorCodes) {
            if (errorCode == code) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNotModified(int code) {
        for (int notModifiedCode : notModifiedCodes) {
            if (notModifiedCode == code) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for 26, for any value in errorCodes, or for 304; e.g. 1306 gives true and 1305 gives
     * false.
     */
    public static boolean isIgnorableError(int code) {
        return code == 26 || isKnownError(code) ||
                isNotModified(code);
    }
}
