package com.zaltatro.android.musiccircle.event;

/** Posted on EventBus when a page that scrolls as one (the mine page) came back to its top. */
public class ScrollTopEvent {
}
