package com.zaltatro.common.business.unicom.util;

import android.text.TextUtils;

import com.zaltatro.common.business.chinanet.entity.TelecomFreeEntity;
import com.zaltatro.common.business.chinanet.flow.TelecomSimInfo;

/** Keeps a telecom free-flow order state in the telecom SIM record. */
public class FreeInfoStore {

    /**
     * Saves the state for the SIM number. With replace false a record kept for another SIM
     * stays as it is.
     */
    public static void save(String simNo, TelecomFreeEntity entity, boolean replace) {
        if (entity == null) {
            return;
        }
        TelecomSimInfo sim = TelecomSimInfo.getInstance();
        String saved = sim.getSimNo();
        if (!replace && !TextUtils.isEmpty(saved) && !saved.equals(simNo)) {
            return;
        }
        sim.setSimNo(simNo);
        sim.setStatus(entity.getStatus());
        sim.setPhoneNum(entity.getPhoneNum());
    }
}
