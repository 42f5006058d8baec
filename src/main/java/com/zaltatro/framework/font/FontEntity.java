package com.zaltatro.framework.font;

/** A downloaded lyric font: its id (-1: the system's own) and its name. */
public class FontEntity {

    private final int id;
    private final String name;

    public FontEntity(int id, String name) {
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
