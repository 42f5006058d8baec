package com.zaltatro.android.mymusic.event;

/** Posted on the EventBus once the playing bar has been laid out and its height is saved. */
public class PlayingBarSizeEvent {
}
