/*
 * Holds one filter choice: a fixed tag id, an editable display name, and a selected flag that
 * starts false unless the three-argument constructor sets it.
 */
package com.zaltatro.android.audiobook.category.filter.panel;

public class FilterItem {
    private String name;
    /**
     * There is no setter, so the id stays as constructed; FilterAdapter.selectById matches on it.
     */
    private int tagId;
    private boolean selected = false;

    public FilterItem(int tagId, String name) {
        this.tagId = tagId;
        this.name = name;
    }

    public FilterItem(int tagId, String name, boolean selected) {
        this.tagId = tagId;
        this.name = name;
        this.selected = selected;
    }

    public int getTagId() {
        return tagId;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    /** Returns this, so that a subclass may chain it after its constructor. */
    public FilterItem setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

}
