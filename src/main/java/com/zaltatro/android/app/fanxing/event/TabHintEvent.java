package com.zaltatro.android.app.fanxing.event;

/** A hint (such as a count of new rooms) for the live main page's tab at index; empty text shows none. */
public class TabHintEvent {

    public final int index;
    public final String text;

    public TabHintEvent(int index, String text) {
        this.index = index;
        this.text = text;
    }
}
