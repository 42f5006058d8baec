/*
 * Wraps one GiftMessage in a public field, for a gift-send event.
 */
package com.zaltatro.android.app.minigame.gift.event;

import com.zaltatro.android.app.minigame.gift.data.GiftMessage;

public class GiftSendEvent {
    public GiftMessage data;

    public GiftSendEvent(GiftMessage data) {
        this.data = data;
    }
}
