package com.zaltatro.common.business.chinanet.flow;

import com.zaltatro.common.business.unicom.SimFlowInfo;

/** The telecom free-flow record of the SIM in the phone. */
public class TelecomSimInfo extends SimFlowInfo {

    private static volatile TelecomSimInfo instance;

    private TelecomSimInfo() {
        super("telecom_sim_info");
    }

    public static TelecomSimInfo getInstance() {
        if (instance == null) {
            synchronized (TelecomSimInfo.class) {
                if (instance == null) {
                    instance = new TelecomSimInfo();
                }
            }
        }
        return instance;
    }

    /** The SIM number the record was saved for. */
    public String getSimNo() {
        return getString("sim_no");
    }

    public void setSimNo(String simNo) {
        putString("sim_no", simNo);
    }
}
