package talvarix.internal;

import android.content.Context;
import android.telephony.TelephonyManager;

import sdk.SdkMark;

/**
 * The phone's identity and its SIM's operator. Operators: 1 China Unicom, 2 China Mobile, 3 China
 * Telecom, 0 unknown; told from the IMSI's network code or the phone number's prefix.
 */
@SdkMark(code = 58)
public final class DeviceInfo2 {
    public static final int OPERATOR_UNKNOWN = 0, OPERATOR_UNICOM = 1, OPERATOR_MOBILE = 2, OPERATOR_TELECOM = 3;

    private DeviceInfo2() {
    }

    public static int getOperator(String imsi) {
        if (imsi == null || imsi.length() < 5 || !imsi.startsWith("460")) {
            return OPERATOR_UNKNOWN;
        }
        switch (imsi.substring(3, 5)) {
            case "01": case "06": case "09":
                return OPERATOR_UNICOM;
            case "00": case "02": case "04": case "07": case "08":
                return OPERATOR_MOBILE;
            case "03": case "05": case "11":
                return OPERATOR_TELECOM;
            default:
                return OPERATOR_UNKNOWN;
        }
    }

    /** The operator of an 11-digit mainland number, from its first three digits. */
    public static int classify(String phone) {
        if (phone == null || phone.length() != 11) {
            return OPERATOR_UNKNOWN;
        }
        switch (phone.substring(0, 3)) {
            case "130": case "131": case "132": case "145": case "155": case "156": case "166":
            case "175": case "176": case "185": case "186":
                return OPERATOR_UNICOM;
            case "134": case "135": case "136": case "137": case "138": case "139": case "147":
            case "150": case "151": case "152": case "157": case "158": case "159": case "178":
            case "182": case "183": case "184": case "187": case "188": case "198":
                return OPERATOR_MOBILE;
            case "133": case "149": case "153": case "173": case "177": case "180": case "181":
            case "189": case "199":
                return OPERATOR_TELECOM;
            default:
                return OPERATOR_UNKNOWN;
        }
    }

    /** The device id (IMEI), or "" without the permission or when the system gives none. */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getImei(boolean hasPermission) {
        if (!hasPermission) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) SdkEnv.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Throwable t) {
            return "";
        }
    }

    /** The device id as digits, "0" when there is none. */
    public static String getDeviceIdentifier(boolean hasPermission) {
        String imei = getImei(hasPermission);
        return imei.matches("\\d{1,18}") ? imei : "0";
    }
}
