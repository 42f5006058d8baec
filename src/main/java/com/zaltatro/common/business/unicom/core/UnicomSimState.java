package com.zaltatro.common.business.unicom.core;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.base.config.BusinessConfigManager;
import com.zaltatro.flow.SimInfo;

/** The state of the phone's SIM, read when asked. */
public class UnicomSimState {

    private static volatile UnicomSimState instance;

    private final Context context;

    /** Whether the SIM was ready when last looked at; null until looked at or after refresh. */
    private volatile Boolean simReady;

    private UnicomSimState(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UnicomSimState getInstance(Context context) {
        if (instance == null) {
            synchronized (UnicomSimState.class) {
                if (instance == null) {
                    instance = new UnicomSimState(context);
                }
            }
        }
        return instance;
    }

    public SimInfo getSimInfo() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        boolean ready = tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
        return new SimInfo(BusinessConfigManager.getInstance().getSimOperator(), ready);
    }

    /** True when no SIM is ready, so reading the SIM's IMSI is skipped. */
    public static boolean shouldSkip() {
        Context context = KGCommonApplication.getContext();
        return context == null || !getInstance(context).isSimReady();
    }

    boolean isSimReady() {
        Boolean ready = simReady;
        if (ready == null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ready = tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
            simReady = ready;
        }
        return ready;
    }

    /** Forgets the SIM state, so it is looked at again after a SIM change. */
    public void refresh() {
        simReady = null;
    }
}
