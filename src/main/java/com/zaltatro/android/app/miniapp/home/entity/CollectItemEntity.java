package com.zaltatro.android.app.miniapp.home.entity;

/** A mini app that the user collected. */
public class CollectItemEntity {
    public String id;
    public String name;
    public String desc;
    public String icon;
}
