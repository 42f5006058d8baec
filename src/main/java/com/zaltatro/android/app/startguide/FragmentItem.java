package com.zaltatro.android.app.startguide;

/** A page of the start guide: its type (0: a guide page, 1: the app recommendation) and its id. */
public class FragmentItem {
    private final int type;
    private final int id;

    public FragmentItem(int type, int id) {
        this.type = type;
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }
}
