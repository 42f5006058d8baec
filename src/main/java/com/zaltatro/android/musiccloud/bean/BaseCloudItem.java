/*
 * Shared base for cloud list items: an integer type with a getter and setter, and a protected
 * title with only a getter, which subclass constructors may assign.
 */
package com.zaltatro.android.musiccloud.bean;

public abstract class BaseCloudItem {
    protected int type;
    protected String title;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return this.title;
    }
}
