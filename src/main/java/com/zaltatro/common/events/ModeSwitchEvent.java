package com.zaltatro.common.events;

/** Posted on the EventBus when the player switches its play mode, so the player page goes back to its first page. */
public class ModeSwitchEvent {
}
