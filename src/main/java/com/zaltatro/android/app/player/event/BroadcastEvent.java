package com.zaltatro.android.app.player.event;

import android.content.Intent;

/** A broadcast the player page hands to its views over the player bus instead of the system. */
public class BroadcastEvent {
    private final Intent intent;

    public BroadcastEvent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }

    public String getAction() {
        return intent == null ? null : intent.getAction();
    }
}
