package com.zaltatro.android.mv.event;

/** Posted by the MV page about itself: type 2 when its view goes away. */
public class MvEvent {

    public final int type;

    public MvEvent(int type) {
        this.type = type;
    }
}
