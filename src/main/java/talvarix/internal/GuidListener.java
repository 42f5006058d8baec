package talvarix.internal;

import sdk.SdkMark;

/** Told when the connection gets its GUID, with the reason code. */
@SdkMark(code = 58)
public interface GuidListener {
    void onGuid(int reason, String guid);
}
