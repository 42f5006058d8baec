package com.zaltatro.android.app.minelist;

/** The row heading the subscription shelf on the "mine" list: how many programs are subscribed. */
public class ChildData {
    public int count;

    public ChildData() {
    }

    public ChildData(int count) {
        this.count = count;
    }
}
