package com.zaltatro.android.musiccircle.bean;

import java.util.ArrayList;

/** The circles a user joined, and whether (and where) the user may create one. */
public class UserDynamicCircleResult {

    private ArrayList<DynamicCircle> circles;
    private boolean createButtonCanBeShown;
    private String url;

    public ArrayList<DynamicCircle> getCircles() {
        return circles;
    }

    public void setCircles(ArrayList<DynamicCircle> circles) {
        this.circles = circles;
    }

    public boolean isCreateButtonCanBeShown() {
        return createButtonCanBeShown;
    }

    public void setCreateButtonCanBeShown(boolean createButtonCanBeShown) {
        this.createButtonCanBeShown = createButtonCanBeShown;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
