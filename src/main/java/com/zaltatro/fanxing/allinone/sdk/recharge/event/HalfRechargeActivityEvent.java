/*
 * Immutable event carrying one flag, open, which is fixed at construction because the field is
 * final.
 */
package com.zaltatro.fanxing.allinone.sdk.recharge.event;

import com.zaltatro.fanxing.base.entity.BaseEvent;

public class HalfRechargeActivityEvent implements BaseEvent {

    public final boolean open;

    public HalfRechargeActivityEvent(boolean open) {
        this.open = open;
    }
}
