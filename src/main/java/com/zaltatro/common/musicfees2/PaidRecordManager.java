package com.zaltatro.common.musicfees2;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.musicfees.limitedfree.KubiBuyRecordManager;

/**
 * Whether the signed-in user has paid for anything, by the kubi purchases kept on the device
 * (KubiBuyRecordManager). Without one, a kubi purchase check has nothing to find.
 */
public class PaidRecordManager {

    private static final PaidRecordManager INSTANCE = new PaidRecordManager();

    public static PaidRecordManager getInstance() {
        return INSTANCE;
    }

    public boolean hasPaidRecord() {
        return UserPrefs.hasValidUser() && KubiBuyRecordManager.getInstance().hasRecord(UserPrefs.getValidUserId());
    }
}
