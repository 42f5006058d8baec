package com.zaltatro.android.userCenter.newest.event;

/** Posted on the EventBus when the user set a new background for the user center: its url. */
public class BackgroundChangeEvent {
    public final String url;

    public BackgroundChangeEvent(String url) {
        this.url = url;
    }
}
