package com.zaltatro.android.app.remixflutter.event;

/** Asks for music suggestions to be loaded, then runs the callback. */
public class RequestMusicSuggestEvent {

    public final Runnable callback;

    public RequestMusicSuggestEvent(Runnable callback) {
        this.callback = callback;
    }
}
