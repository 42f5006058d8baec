package talvarix.internal;

import sdk.SdkMark;

/** Whether the SDK must keep off the phone's details: the host has not granted it the permission. */
@SdkMark(code = 58)
public final class SecurityGuard {
    private SecurityGuard() {
    }

    public static boolean isBlocked() {
        return !SdkEnv.isPermissionGranted();
    }
}
