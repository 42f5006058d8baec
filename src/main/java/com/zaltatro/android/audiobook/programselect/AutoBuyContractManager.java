package com.zaltatro.android.audiobook.programselect;

import com.zaltatro.common.utils.DebugLog;

/**
 * Billing stand-in: the auto-buy contract of a paid program is signed with the payment service,
 * which isn't rebuilt. No program has a signed contract, and a request to sign or unsign one is
 * refused (logged only).
 */
public class AutoBuyContractManager {
    private static final AutoBuyContractManager instance = new AutoBuyContractManager();

    public static AutoBuyContractManager getInstance() {
        return instance;
    }

    public static boolean hasSignedContract(int programId) {
        return false;
    }

    public void requestContract(int type, String contractParam, String accountName, int programId) {
        DebugLog.e("AutoBuyContractManager", "no payment service: contract " + type + " of " + programId + " refused");
    }
}
