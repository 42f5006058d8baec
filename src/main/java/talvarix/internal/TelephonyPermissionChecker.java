package talvarix.internal;

import android.support.v4.content.ContextCompat;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class TelephonyPermissionChecker {
    static {
        SdkLoadIndicator_58.trigger();
    }

    public static boolean hasPhoneStatePermission() {
        try {
            int checkSelfPermission = ContextCompat.checkSelfPermission(SdkEnv.getAppContext(), "android.permission.READ_PHONE_STATE");
            Preferences preferences = ServiceRegistry.find(Preferences.class);
            // When the check is switched off, the permission counts as granted
            if (!(preferences == null || preferences.getBoolean(ConfigKeys.PHONE_STATE_CHECK_ENABLED, true))) {
                return true;
            }
            if (checkSelfPermission == 0) {
                return true;
            }
            return false;
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return false;
    }
}
