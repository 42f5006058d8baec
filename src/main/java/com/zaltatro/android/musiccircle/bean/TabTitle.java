package com.zaltatro.android.musiccircle.bean;

import java.io.Serializable;

/** A tab of a circle's page: its name, its option id, its type and, for a web tab, its url. */
public class TabTitle implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String url;
    private int option;
    private int type;

    /** The server sends the type as text; one that isn't a number counts as type 0. */
    public static TabTitle createTabTitle(String name, String url, int option, String type) {
        TabTitle title = new TabTitle();
        title.name = name;
        title.url = url;
        title.option = option;
        try {
            title.type = Integer.parseInt(type.trim());
        } catch (RuntimeException e) {
            title.type = 0;
        }
        return title;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getOption() {
        return option;
    }

    public int getType() {
        return type;
    }
}
