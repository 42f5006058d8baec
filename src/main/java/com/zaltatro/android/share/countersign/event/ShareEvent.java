package com.zaltatro.android.share.countersign.event;

/** Posted on the EventBus when the player's share button asks to share the song playing. */
public class ShareEvent {
}
