package com.zaltatro.android.musiccircle.bean;

import java.util.ArrayList;

/**
 * A tab of the circle square: its type, its name, its circles, and the page of circles to load
 * next. pageNext moves on once a page is asked for; revealPage steps back when that page failed.
 */
public class DynamicCircleTab {

    private int typeId;
    private String name;
    private ArrayList<DynamicCircle> circles;
    private int page = 1;

    public int getTypeId() {
        return typeId;
    }

    /** The server sends the type as text; one that isn't a number counts as type 0. */
    public void setTypeId(String typeId) {
        try {
            this.typeId = Integer.parseInt(typeId.trim());
        } catch (RuntimeException e) {
            this.typeId = 0;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<DynamicCircle> getCircles() {
        return circles;
    }

    public void setCircles(ArrayList<DynamicCircle> circles) {
        this.circles = circles;
    }

    public int getPage() {
        return page;
    }

    public void pageNext() {
        page++;
    }

    public void revealPage() {
        if (page > 1) {
            page--;
        }
    }

    public void resetPage() {
        page = 1;
    }
}
