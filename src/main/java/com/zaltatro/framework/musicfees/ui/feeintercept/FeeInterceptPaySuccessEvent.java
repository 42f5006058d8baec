package com.zaltatro.framework.musicfees.ui.feeintercept;

/**
 * Posted when a payment made from the fee intercept page succeeds; fromVipPage marks one that the
 * VIP page itself reports.
 */
public class FeeInterceptPaySuccessEvent {

    private final boolean fromVipPage;

    public FeeInterceptPaySuccessEvent() {
        this(false);
    }

    public FeeInterceptPaySuccessEvent(boolean fromVipPage) {
        this.fromVipPage = fromVipPage;
    }

    public boolean isFromVipPage() {
        return fromVipPage;
    }
}
