package com.zaltatro.android.app.player.event;

/** A sound effect was refused by the content policy; the effect panel turns its switch back. */
public class PolicyBlockEvent {
}
