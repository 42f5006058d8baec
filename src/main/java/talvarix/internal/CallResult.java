package talvarix.internal;

import sdk.SdkMark;

/** What a query of the phone's SIM slots gave: a result code (0 for success) and the value. */
@SdkMark(code = 58)
public final class CallResult<T> {
    public final int code;
    public final T value;

    public CallResult(int code, T value) {
        this.code = code;
        this.value = value;
    }
}
