package com.zaltatro.sim;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The SIM info the system's telephony gives the default SIM: its IMSI and data state
 * (TelephonyManager.DATA_*, "2" for connected), read once and kept until invalidated, beside the
 * count of valid IMSIs and the dual-SIM flag that the last SDK read found. Its class is also the
 * lock that the SIM singletons are made under.
 */
final class SimInfoLock {
    private final Context context;
    private boolean loaded;
    private String imsi0 = "";
    private String imsi1 = "";
    private String dataState0 = "";
    private String dataState1 = "";
    private int validCount;
    private boolean doubleSim;

    SimInfoLock(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Reads the default SIM from telephony unless already read; needs READ_PHONE_STATE. */
    synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return;
            }
            String imsi = tm.getSubscriberId();
            imsi0 = imsi == null ? "" : imsi;
            dataState0 = String.valueOf(tm.getDataState());
        } catch (SecurityException e) {
            // no permission, or not readable on this Android version: nothing known
        }
    }

    /** Forgets what was read, after the SIM changed. */
    synchronized void invalidate() {
        loaded = false;
        imsi0 = "";
        imsi1 = "";
        dataState0 = "";
        dataState1 = "";
        validCount = 0;
        doubleSim = false;
    }

    synchronized void setValidCount(int validCount) {
        this.validCount = validCount;
    }

    synchronized void setDoubleSim(boolean doubleSim) {
        this.doubleSim = doubleSim;
    }

    synchronized String getImsi0() {
        return imsi0;
    }

    synchronized String getImsi1() {
        return imsi1;
    }

    synchronized String getDataState0() {
        return dataState0;
    }

    synchronized String getDataState1() {
        return dataState1;
    }

    /** Dual only when the SDK said so and found two valid IMSIs. */
    synchronized boolean isDoubleSim() {
        return doubleSim && validCount >= 2;
    }
}
