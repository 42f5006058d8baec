package com.zaltatro.android.app.minigame.home.tab.msglist.event;

/**
 * Posted on the EventBus when the game centre's messages changed (read, followed, received), so
 * that the message lists reload.
 */
public class MsgListRefreshEvent {
}
