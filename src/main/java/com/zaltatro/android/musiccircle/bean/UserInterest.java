package com.zaltatro.android.musiccircle.bean;

/** An interest the user can pick for the circles recommended to them. */
public class UserInterest {

    private final long id;
    private final String title;

    public UserInterest(long id, String title) {
        this.id = id;
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
