package talvarix.internal;

import sdk.SdkMark;

/** Gives the device's open id, and an alternative id where one is known (else null). */
@SdkMark(code = 58)
public interface NameProvider {
    String getId();

    String getAltId();
}
