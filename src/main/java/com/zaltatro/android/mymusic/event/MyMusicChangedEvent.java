package com.zaltatro.android.mymusic.event;

/** Posted on the EventBus when a new skin changed the height of the playing bar (the navigation bar height). */
public class MyMusicChangedEvent {
}
