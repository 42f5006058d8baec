package talvarix.internal;

import sdk.SdkMark;

/** Told how a request for the connection's ids ended: the code and the id it gave. */
@SdkMark(code = 58)
public interface StatusListener {
    void onResult(int errorCode, String value);

    default void onStatus(int errorCode, String value) {
        onResult(errorCode, value);
    }
}
