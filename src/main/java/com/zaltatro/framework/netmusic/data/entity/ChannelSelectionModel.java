package com.zaltatro.framework.netmusic.data.entity;

/** A radio channel that the channel selector lists: its id and the name it shows. */
public class ChannelSelectionModel {
    private int id;
    private String name;

    public ChannelSelectionModel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
