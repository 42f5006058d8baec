package com.zaltatro.android.app.player.domain.func.event;

/** A change for the player page's title area; type says which (17 the page was laid out anew). */
public class FuncTitleEvent {
    public final short type;

    public FuncTitleEvent(short type) {
        this.type = type;
    }
}
