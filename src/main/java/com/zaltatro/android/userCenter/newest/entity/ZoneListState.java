/*
 * Mutable state for a zone list section: a type, time, title, a flag and a list of recommend
 * sections, with checks for whether items are present.
 */
package com.zaltatro.android.userCenter.newest.entity;

import java.util.List;

public class ZoneListState {

    private int type;
    private long time;
    private int count;
    private List<RecommendSection> items;
    private int level;
    private String title;

    private boolean flag;

    /**
     * True only for type 1 with at least one item. For example, type 2 with three items gives
     * false here, while hasItems gives true.
     */
    public boolean isReadyWithItems() {
        return (type == 1 && items != null && items.size() > 0);
    }

    /**
     * Ignores type; a null list and an empty list both count as having no items.
     */
    public boolean hasItems() {
        return items != null && items.size() > 0;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<RecommendSection> getItems() {
        return items;
    }

    public void setItems(List<RecommendSection> items) {
        this.items = items;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
