/*
 * Error value carrying a numeric code, an optional message and an ErrorDetail with network, source
 * and order-state fields. Each constructor starts from code -20001 and a fresh ErrorDetail, then
 * overwrites them with its arguments; the message constructor sets the code to 0.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class ErrorInfo {
    public int errorCode;
    public ErrorDetail detail;
    public String message;

    static {
        SdkLoadIndicator_58.trigger();
    }

    public ErrorInfo(int errCode) {
        this.errorCode = -20001;
        this.detail = new ErrorDetail();
        this.errorCode = errCode;
    }

    /**
     * The passed detail replaces the fresh one, so a null argument leaves detail null.
     */
    public ErrorInfo(int errCode, ErrorDetail detail) {
        this.errorCode = -20001;
        this.detail = new ErrorDetail();
        this.errorCode = errCode;
        this.detail = detail;
    }

    public ErrorInfo(String msg, ErrorDetail detail) {
        this.errorCode = -20001;
        this.detail = new ErrorDetail();
        this.errorCode = 0;
        this.message = msg;
        this.detail = detail;
    }

    /**
     * Flat bag of fields; only networkCode gets an explicit value (0) in the constructor, and the
     * rest keep Java defaults.
     */
    @SdkMark(code = 58)
    public static final class ErrorDetail {
        public int detailSource;
        public String ipAddr;
        public int networkCode;
        public String subErrCode;
        public int errCode;
        // The order state that OrderCheckResult2.toDetail copies.
        public int result;
        public int productIdentity;
        public int stateTag;
        public String stateTime;
        public String message;

        public ErrorDetail() {
            this.networkCode = 0;
        }
    }
}
