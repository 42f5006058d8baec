package com.zaltatro.android.app.minigame.home.tab.msglist.chat.event;

/**
 * Posted on the EventBus when a message of the game chat was tapped, so that the chat page
 * refreshes its invite panel.
 */
public class ChatRefreshEvent {
}
