package com.zaltatro.android.userCenter.event;

/** Posted on the EventBus when the user followed new friends, so the friend cards reload. */
public class FriendListChangedEvent {
}
