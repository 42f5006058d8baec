package com.zaltatro.android.mymusic.personalfm;

/**
 * Posted on the EventBus to have the personal FM fetch its next songs; {@code what} names the
 * request, {@code selected} whether the user asked for it.
 */
public class MusicPreFetchEvent {

    public final int what;
    public boolean selected;

    public MusicPreFetchEvent(int what) {
        this.what = what;
    }
}
