/*
 * Carries one boolean flag as an event payload.
 */
package com.zaltatro.android.app.fanxing.live.event;

public class FlagEvent {

    public boolean flag = false;

    public FlagEvent(boolean flag) {
        this.flag = flag;
    }
}
