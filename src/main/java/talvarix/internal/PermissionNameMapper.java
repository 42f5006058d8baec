package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class PermissionNameMapper {
    static {
        SdkLoadIndicator_58.trigger();
    }

    public static String getPermissionName(int permissionId) {
        if (permissionId == 7) {
            return "perm_get_install_package";
        }
        if (permissionId == 11) {
            return "perm_read_call_log";
        }
        if (permissionId == 14) {
            return "perm_read_sms";
        }
        if (permissionId == 21) {
            return "perm_read_contacts";
        }
        if (permissionId != 24) {
            return null;
        }
        return "perm_location";
    }
}
