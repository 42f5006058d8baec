package com.zaltatro.common.business.kingcard;

import com.zaltatro.common.business.unicom.UnicomFlowManager;

/** Keeps the king card record's flow amounts in step with the clock, as UnicomFlowManager does. */
public class KingCardFlowUpdater {

    public void refreshFlow(long now, KingCardInfo sim) {
        UnicomFlowManager.getInstance().refreshFlow(now, sim);
    }

    public void resetFlow(KingCardInfo sim) {
        UnicomFlowManager.getInstance().resetFlow(sim);
    }
}
