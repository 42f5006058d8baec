package com.zaltatro.common.kingcard.core;

import com.zaltatro.common.business.carrier.CarrierManager;
import com.zaltatro.common.business.unicom.UnicomFlowHelper;

/** The "king card" SIM's free traffic: on only for a Unicom SIM with the plan opened, re-read when the network changes. */
public class KingCardManager {

    private static final KingCardManager instance = new KingCardManager();

    private volatile boolean active;

    public static KingCardManager getInstance() {
        return instance;
    }

    public void refreshState() {
        active = CarrierManager.getInstance().getCarrierType() == 2 && UnicomFlowHelper.isUnicomTrafficPkgOpened();
    }

    public boolean isActive() {
        return active;
    }
}
