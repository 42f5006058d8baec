package com.zaltatro.common.business.unicom.core;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zaltatro.common.business.base.config.BusinessConfigManager;
import com.zaltatro.flow.SimInfo;

/** The state of the phone's SIM, read when asked. */
public class UnicomSimState {

    private static volatile UnicomSimState instance;

    private final Context context;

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
}
