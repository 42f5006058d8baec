package com.zaltatro.common.business.base.config;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zaltatro.common.app.KGCommonApplication;

/** What the carrier businesses read of the device: the SIM's operator code (MCC and MNC). */
public class BusinessConfigManager {

    private static final BusinessConfigManager instance = new BusinessConfigManager();

    public static BusinessConfigManager getInstance() {
        return instance;
    }

    /** The SIM's operator code, "" without a SIM. */
    public String getSimOperator() {
        TelephonyManager tm = (TelephonyManager) KGCommonApplication.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        return operator == null ? "" : operator;
    }
}
