package talvarix.internal;

import sdk.SdkMark;

/** The ret codes a server answer carries. */
@SdkMark(code = 58)
public enum ResultCode {
    SUCCESS(0);

    public final int code;

    ResultCode(int code) {
        this.code = code;
    }
}
