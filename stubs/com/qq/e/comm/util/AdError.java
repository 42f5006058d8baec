/* Stand-in for part of the bundled ad SDK, which is not in the first commit: no ad core (plug-in) is ever loaded, so ads report errors instead of showing. */
package com.qq.e.comm.util;

/** An ad error: its code and message. */
public class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
