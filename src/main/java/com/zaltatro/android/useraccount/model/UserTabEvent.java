package com.zaltatro.android.useraccount.model;

/** Asks the user centre to show one of its tabs (0, 1, or 5 for the one the header's link leads to). */
public class UserTabEvent {
    public final int tab;

    public UserTabEvent(int tab) {
        this.tab = tab;
    }
}
