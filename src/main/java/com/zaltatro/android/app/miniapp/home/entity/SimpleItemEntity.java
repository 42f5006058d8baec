package com.zaltatro.android.app.miniapp.home.entity;

/** A mini app in the home list: its id, name, description and icon, and is_new 1 while it shows the "new" badge. */
public class SimpleItemEntity {
    public String id;
    public String name;
    public String desc;
    public String icon;
    public int is_new;

    @Override
    public String toString() {
        return "SimpleItemEntity{id=" + id + ", name=" + name + ", is_new=" + is_new + "}";
    }
}
