package com.zaltatro.android.musiccircle.bean;

import android.view.View;

/** One option of a dynamic's "more" panel: its icon, its title and what a click does. */
public class DynamicMoreOptionsViewItem {

    private final int resImg;
    private final String title;
    private final View.OnClickListener callback;

    public DynamicMoreOptionsViewItem(int resImg, String title, View.OnClickListener callback) {
        this.resImg = resImg;
        this.title = title;
        this.callback = callback;
    }

    public int getResImg() {
        return resImg;
    }

    public String getTitle() {
        return title;
    }

    public View.OnClickListener getCallback() {
        return callback;
    }
}
