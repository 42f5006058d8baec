package com.zaltatro.common.fees;

/**
 * The fee server's error codes as the MV fee checks read them. A failed fee check grants nothing
 * in this program: no error code is taken as leave to play or download (the billing service is
 * not part of it, so its failures stay failures).
 */
public final class FeeCodes {

    private FeeCodes() {
    }

    /** Whether a failed answer's code still lets the MV go on as granted: never. */
    public static boolean isAllowedCode(int code) {
        return false;
    }
}
