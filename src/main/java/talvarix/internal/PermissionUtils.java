package talvarix.internal;

import android.content.Context;
import android.content.pm.PackageManager;

import sdk.SdkMark;

@SdkMark(code = 58)
public final class PermissionUtils {
    private PermissionUtils() {
    }

    public static boolean hasPermission(Context context, String permission) {
        try {
            return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable t) {
            return false;
        }
    }
}
