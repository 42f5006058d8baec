package com.zaltatro.android.app.player.event;

import android.content.Intent;

/** Asks the player page to send a broadcast off the main thread: payload is the intent sent. */
public class SendBroadcastEvent {
    public final Intent payload;

    public SendBroadcastEvent(Intent payload) {
        this.payload = payload;
    }
}
