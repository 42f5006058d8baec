package com.zaltatro.common.business.chinanet.flow;

import com.zaltatro.common.business.unicom.UnicomFlowManager;

/** Keeps the telecom record's flow amounts in step with the clock, as UnicomFlowManager does. */
public class TelecomFlowUpdater {

    public void refreshFlow(long now, TelecomSimInfo sim) {
        UnicomFlowManager.getInstance().refreshFlow(now, sim);
    }

    public void resetFlow(TelecomSimInfo sim) {
        UnicomFlowManager.getInstance().resetFlow(sim);
    }
}
