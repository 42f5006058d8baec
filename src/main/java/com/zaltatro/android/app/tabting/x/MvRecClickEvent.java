package com.zaltatro.android.app.tabting.x;

/** Posted when a recommended MV of the listen tab was tapped, with its place in the list. */
public class MvRecClickEvent {

    public final int index;

    public MvRecClickEvent(int index) {
        this.index = index;
    }
}
