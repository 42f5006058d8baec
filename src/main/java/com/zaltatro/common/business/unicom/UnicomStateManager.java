package com.zaltatro.common.business.unicom;

/**
 * The carrier plan's state on this phone, as the plan pages read it: the phone number typed on
 * the plan page and the plan's active state. The carrier's plan service isn't reached from this
 * build (see UnicomFlowHelper), so no plan is active (state 0).
 */
public class UnicomStateManager {
    private static final UnicomStateManager instance = new UnicomStateManager();

    public static UnicomStateManager getInstance() {
        return instance;
    }

    public String getPhoneNumber() {
        return UnicomFlowHelper.phoneNumber;
    }

    public int getActiveState() {
        return 0;
    }
}
