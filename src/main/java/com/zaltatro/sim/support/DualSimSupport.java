package com.zaltatro.sim.support;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

/** Whether the phone has two SIM slots, and whether only one SIM is active in them. */
public final class DualSimSupport {
    private DualSimSupport() {
    }

    /** Two or more SIM slots (Android 6 and up tell it). */
    public static boolean isSupported(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getPhoneCount() >= 2;
    }

    /** At most one active SIM; also when the count can't be read (no permission). */
    public static boolean isSingleCardMode(Context context) {
        try {
            SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            return sm == null || sm.getActiveSubscriptionInfoCount() <= 1;
        } catch (SecurityException e) {
            return true;
        }
    }
}
