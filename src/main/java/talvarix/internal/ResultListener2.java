package talvarix.internal;

import sdk.SdkMark;

/** Told how a step of the connection ended (0 for success). */
@SdkMark(code = 58)
public interface ResultListener2 {
    void onResult(int errorCode);

    default void onEvent(int errorCode) {
        onResult(errorCode);
    }
}
