package com.zaltatro.common.feeswitch.event;

/** Posted on the EventBus when the user's audiobook VIP state or its end time has changed. */
public class VipStateChangedEvent {
}
