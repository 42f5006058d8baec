package com.zaltatro.common.business.kingcard;

import com.zaltatro.common.business.unicom.SimFlowInfo;

/** The king card free-flow record of the SIM in the phone. */
public class KingCardInfo extends SimFlowInfo {

    private static volatile KingCardInfo instance;

    private KingCardInfo() {
        super("king_card_info");
    }

    public static KingCardInfo getInstance() {
        if (instance == null) {
            synchronized (KingCardInfo.class) {
                if (instance == null) {
                    instance = new KingCardInfo();
                }
            }
        }
        return instance;
    }

    /** Whether the king card package is on (status 1). */
    public boolean isKingState() {
        return getStatus() == 1;
    }
}
