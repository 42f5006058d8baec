package com.zaltatro.common.business.proxy;

import com.zaltatro.common.business.unicom.UnicomFlowHelper;

/** The state of the carrier businesses as a whole: 1 while any plan's free traffic is on, else 0. */
public class BusinessStateManager {

    private static final BusinessStateManager instance = new BusinessStateManager();

    public static BusinessStateManager getInstance() {
        return instance;
    }

    public int getState() {
        return UnicomFlowHelper.isFreeFlowActive() ? 1 : 0;
    }
}
