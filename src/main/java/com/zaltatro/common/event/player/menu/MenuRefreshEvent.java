package com.zaltatro.common.event.player.menu;

/** Posted on the EventBus when the player menu's items changed, so a showing menu refreshes them. */
public class MenuRefreshEvent {
}
