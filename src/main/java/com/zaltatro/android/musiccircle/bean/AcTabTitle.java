package com.zaltatro.android.musiccircle.bean;

/** A tab of an activity's dynamics: its title and its order type (e.g. 4 hot, 2 newest). */
public class AcTabTitle {
    private String title;
    private int type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
