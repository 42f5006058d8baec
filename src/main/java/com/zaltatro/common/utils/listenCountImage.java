package com.zaltatro.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * The SIM card of the device, as the ring-back-tone (colour ring) features need it: which carrier
 * it belongs to, and whether that carrier offers ring-back tones.
 */
public class listenCountImage {

    public static final String NONE = "nonecard";
    public static final String MOBILE = "mobile";
    public static final String UNICOM = "unicom";
    public static final String TELECOM = "telecom";
    public static final String OTHER = "other";

    /** The carrier of the SIM that is ready: one of the constants above, "nonecard" without one. */
    public static String getSimCardType() {
        Context context = KGCommonApplication.getContext();
        TelephonyManager telephony = context == null ? null
                : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null || telephony.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return NONE;
        }
        return carrierOf(telephony.getSimOperator());
    }

    /** The carrier of an operator code (mobile country and network code, as "46000"). */
    public static String carrierOf(String operator) {
        if (operator == null || operator.length() < 5) {
            return OTHER;
        }
        switch (operator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return MOBILE;
            case "46001":
            case "46006":
            case "46009":
                return UNICOM;
            case "46003":
            case "46005":
            case "46011":
                return TELECOM;
            default:
                return OTHER;
        }
    }

    /**
     * The SIM's carrier offers ring-back tones. With {@code otherCarriers} a SIM of another carrier
     * counts too.
     */
    public static boolean isEnabled(boolean otherCarriers) {
        String type = getSimCardType();
        if (NONE.equals(type)) {
            return false;
        }
        return otherCarriers || !OTHER.equals(type);
    }
}
