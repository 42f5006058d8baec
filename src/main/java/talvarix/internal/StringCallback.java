package talvarix.internal;

import sdk.SdkMark;

/** Receives a text value, such as the connection's GUID once it is known. */
@SdkMark(code = 58)
public interface StringCallback {
    void onResult(String value);

    default void onString(String value) {
        onResult(value);
    }
}
