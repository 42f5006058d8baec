/*
 * Data-free event; RechargePayActivity finishes itself on the main thread when one arrives.
 */
package com.zaltatro.android.app.minigame.gift.event;

public class PayFinishEvent {

    public PayFinishEvent() {

    }

}
