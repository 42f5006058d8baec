package com.zaltatro.fanxing.event;

/** Asks the live main page to switch to the named tab (e.g. "shortvideo"). */
public class FxSwitchTabEvent {
    public final String tab;

    public FxSwitchTabEvent(String tab) {
        this.tab = tab;
    }
}
