package com.zaltatro.framework.netmusic.client.entity;

/**
 * One tag of the song search's tag bar: its name, and its type (0 for a tag that narrows nothing,
 * such as "全部").
 */
public class TagItem {
    public String name;
    public int type;

    public TagItem(String name, int type) {
        this.name = name;
        this.type = type;
    }
}
