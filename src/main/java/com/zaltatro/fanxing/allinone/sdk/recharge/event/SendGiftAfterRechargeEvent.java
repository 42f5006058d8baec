/*
 * Immutable event carrying only a gift id, set once through the constructor.
 */
package com.zaltatro.fanxing.allinone.sdk.recharge.event;

import com.zaltatro.fanxing.base.entity.BaseEvent;

public class SendGiftAfterRechargeEvent implements BaseEvent {

    public final int giftId;

    public SendGiftAfterRechargeEvent(int giftId) {
        this.giftId = giftId;
    }
}
