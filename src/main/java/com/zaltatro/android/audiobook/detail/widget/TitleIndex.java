/*
 * Pairs an int index with a title; both are set by the constructor and only read afterwards.
 */
package com.zaltatro.android.audiobook.detail.widget;

public class TitleIndex {
    private int index;
    private String title;

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public TitleIndex(int index, String title) {
        this.index = index;
        this.title = title;
    }
}
