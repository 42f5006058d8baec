package com.zaltatro.common.business.unicom;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * The Unicom free-flow record of the SIM in the phone: the ICCID it was saved for, the order
 * token, status and the flow amounts.
 */
public class UnicomSimInfo extends SimFlowInfo {

    private static volatile UnicomSimInfo instance;

    private UnicomSimInfo() {
        super("unicom_sim_info");
    }

    public static UnicomSimInfo getInstance() {
        if (instance == null) {
            synchronized (UnicomSimInfo.class) {
                if (instance == null) {
                    instance = new UnicomSimInfo();
                }
            }
        }
        return instance;
    }

    /** The ICCID of the SIM in the phone, "" when it can't be read. */
    public String getCurrentIccid() {
        try {
            TelephonyManager tm = (TelephonyManager) KGCommonApplication.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String iccid = tm == null ? null : tm.getSimSerialNumber();
            return iccid == null ? "" : iccid;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** The ICCID of the SIM this record was kept for. */
    public String getSavedIccid() {
        return getString("iccid");
    }

    public void setIccid(String iccid) {
        putString("iccid", iccid);
    }
}
