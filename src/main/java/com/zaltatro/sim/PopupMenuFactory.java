package com.zaltatro.sim;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * Both SIM slots as the system's subscriptions give them (Android 7 and up, with
 * READ_PHONE_STATE): each slot's IMSI, and data state "2" (TelephonyManager.DATA_CONNECTED) for
 * the slot that carries mobile data, "0" for the other.
 */
final class PopupMenuFactory {

    /** What was read of the two slots; "" where a slot holds nothing. */
    static final class Companion {
        String imsi0 = "";
        String dataState0 = "";
        String imsi1 = "";
        String dataState1 = "";
    }

    private PopupMenuFactory() {
    }

    /** Null when nothing can be read: an older system, no permission, or no active SIM. */
    static Companion load(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return null;
        }
        try {
            SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            List<SubscriptionInfo> subscriptions = sm == null || tm == null ? null : sm.getActiveSubscriptionInfoList();
            if (subscriptions == null || subscriptions.isEmpty()) {
                return null;
            }
            int dataSubscription = SubscriptionManager.getDefaultDataSubscriptionId();
            Companion info = new Companion();
            boolean found = false;
            for (SubscriptionInfo subscription : subscriptions) {
                String imsi = tm.createForSubscriptionId(subscription.getSubscriptionId()).getSubscriberId();
                String dataState = subscription.getSubscriptionId() == dataSubscription
                        ? String.valueOf(TelephonyManager.DATA_CONNECTED) : "0";
                if (subscription.getSimSlotIndex() == 0) {
                    info.imsi0 = imsi == null ? "" : imsi;
                    info.dataState0 = dataState;
                    found = true;
                } else if (subscription.getSimSlotIndex() == 1) {
                    info.imsi1 = imsi == null ? "" : imsi;
                    info.dataState1 = dataState;
                    found = true;
                }
            }
            return found ? info : null;
        } catch (SecurityException e) {
            return null;
        }
    }
}
