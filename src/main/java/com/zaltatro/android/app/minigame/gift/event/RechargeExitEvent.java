/*
 * Data-free event that RechargePayActivity posts from onDestroy as it closes.
 */
package com.zaltatro.android.app.minigame.gift.event;

public class RechargeExitEvent {

    public RechargeExitEvent() {

    }

}
