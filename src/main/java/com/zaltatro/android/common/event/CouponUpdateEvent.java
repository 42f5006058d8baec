package com.zaltatro.android.common.event;

/**
 * Posted on the EventBus when the user's song coupons change. Type 1 asks the main screen to bring
 * the local table of songs the coupons can buy up to date.
 */
public class CouponUpdateEvent {

    public final int type;

    public CouponUpdateEvent(int type) {
        this.type = type;
    }
}
