/*
 * Wraps one text string in a public field as an event.
 */
package com.zaltatro.android.app.minigame.gift.event;

public class GiftTextEvent {
    public String text;

    public GiftTextEvent(String text) {
        this.text = text;
    }
}
