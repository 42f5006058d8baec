package talvarix.internal;

import sdk.SdkMark;

/**
 * Told when the connection gets its GUID (or device id), with the reason code. Callers use both
 * names; an implementation overrides one of them, which the other hands on to.
 */
@SdkMark(code = 58)
public interface GuidListener {
    default void onGuid(int reason, String guid) {
        onResult(reason, guid);
    }

    default void onResult(int reason, String guid) {
        onGuid(reason, guid);
    }
}
